/*
 * Runs the app's main screen: a bottom navigation bar whose tabs are fragments kept in one
 * container and switched by hiding and showing them. Fragments are created lazily and stored in
 * fragmentsById under their menu item id. The timetables, service info, map and Perille tabs are
 * added at runtime, each only when its feature flag is on and its URL is set. A
 * TransactionsViewModel publishes account responses through LiveData. Those observers and local
 * broadcasts from the shop and products screens both lead to loadProductsWithCache, which updates
 * the products fragment, the shop, a products badge and an ongoing ticket notification. Startup
 * goes through onCreate and then a delayed initializeApp, whose first run builds the view model
 * and the fragments; the activity also manages NFC card emulation, screenshot blocking, PIN
 * dialogs, flexible app updates, a Data Saver banner and an exit confirmation.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import listeners.ServiceInfoListener;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.squareup.picasso.NetworkPolicy;

import model.ApiResponse;
import model.CacheRule;
import model.ProfileInfo;
import model.ServerInfo;
import model.ShopEntry;

import tracking.LocationProvider;
import clock.ServerClock;

import java.util.ArrayList;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ShareableActivity;
import net.valdeza.turunjoukkoliikenne.services.TicketNfcCardService;
import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.ActivityMainBinding;

import fragments.GuestSettingsFragment;
import app.journey.MapWebFragment;
import fragments.SettingsFragment;
import app.journey.WebPageFragment;
import app.journey.WebShopFragment;

import util.ErrorDialogHandler;
import util.ImageBackgroundHelper;
import util.LocaleContextWrapper;
import util.MessageHelper;
import helpers.PinManager;
import util.StatusBarHelper;
import helpers.ThemeHelper;

import pin.AppPinDialog;

import core.AppSession;

import errors.ErrorParser;
import perille.PerilleFragment;
import auth.AuthManager;
import serviceinfo.ServiceInfoFragment;
import api.CacheStore;
import api.RequestSender;
import timetables.TimetablesFragment;
import config.FeatureFlags;
import startup.AppInitializer;
import startup.AppBootstrapper;

/**
 * Every tab fragment is added once to R.id.container. Hidden tabs are capped at STARTED and the
 * shown one at RESUMED, so switching tabs keeps each fragment's state instead of recreating it.
 * currentFragment and fragmentsById are the state shared by the tab methods; setupViewModel fills
 * them and onDestroy empties them.
 */
public class MainActivity extends AppCompatActivity
{
    // Ids of the menu items that are added at runtime
    private static final int MENU_TIMETABLES = 42002;
    /**
     * Also the key for the service-info badge, so showServiceInfoBadge and clearServiceInfoBadge
     * act on the runtime tab that setupMenuItems adds with this id.
     */
    private static final int MENU_TRAFFIC = 42003;
    private static final int MENU_MAP = 42004;
    private static final int MENU_PERILLE = 42005;

    /**
     * Static, so it outlives a single activity instance. unregisterReceivers only unregisters a
     * receiver it finds in this list, which makes each registration undone at most once.
     */
    private static final List<BroadcastReceiver> registeredReceivers = new ArrayList<>();

    /**
     * Created on the main looper in onCreate before checkAppPinOnStart can post to it.
     * schedulePinDialog removes every pending callback on it, so anything else posted here would
     * be dropped as well.
     */
    private Handler handler;
    private ActivityMainBinding binding;

    /**
     * Taken in onCreate with a timeout. It is released when showWebShopFragment first shows the
     * shop, or in onDestroy if it is still held.
     */
    private PowerManager.WakeLock wakeLock = null;

    AppUpdateManager appUpdateManager;
    /**
     * Registered in onCreate and again in registerUpdateListener on every resume, and unregistered
     * in onStop, so download-state callbacks arrive only while the activity is started.
     */
    InstallStateUpdatedListener installStateListener = this::onInstallStateChanged;

    /**
     * Keyed by the same menu item id that the bottom navigation reports, so selectTab can find a
     * tab's fragment directly from the selected item. addShopFragment and clearFragmentsAll empty
     * it.
     */
    private final SparseArray<BaseFragment> fragmentsById = new SparseArray<>();
    private TextView toolbarTitle;
    /**
     * Built in onCreate and posted by schedulePinDialog; it shows the PIN dialog through the
     * fragment manager captured when the runnable was made.
     */
    private Runnable pinCheckRunnable;
    /**
     * Stays null until the first initializeApp runs setupViewModel. Code that reads it, including
     * the broadcast receivers and showProductsFragment, assumes that has already happened.
     */
    private TransactionsViewModel viewModel = null;

    /**
     * Set from a refresh broadcast and kept until a later loadProductsWithCache call with a null
     * policy applies the stronger products refresh and clears it. That lets the flag survive until
     * the requested data actually arrives.
     */
    private boolean refreshView = false;

    private boolean pendingLoad = false;

    /**
     * Limits the email-verification snackbar to once per activity instance, even though
     * loadInitialData runs on every resume.
     */
    private boolean emailVerifyShown = false;
    /**
     * The tab on screen. showWebShopFragment, showProductsFragment and selectTab set it;
     * animateSwitch, scrollToProducts and onBackPressed read it.
     */
    private BaseFragment currentFragment = null;

    /**
     * Built in setupViewModel, so it is null until the first initializeApp has run.
     */
    private Dialog exitDialog = null;

    /**
     * Records that a shop or Perille reload was requested while the fragment did not exist, or
     * that an error dialog was shown. setupViewModel consumes it by resetting the shop and
     * updating Perille, then clears it.
     */
    private boolean reloadPending = false;

    /**
     * Makes initializeApp run setupViewModel once per activity instance; later resumes only reload
     * data.
     */
    private boolean appStarted = false;

    // Flag to retry loading transactions
    private boolean reloadTransactions = false;

    /**
     * Read from the FAST_LOGIN intent extra in onCreate and handed to the view model before its
     * fastLogin call.
     */
    private boolean fastLogin = false;

    private boolean screenshotsEnabled = false;
    /**
     * Counts toolbar logo taps; onLogoTapped enables screenshots once this reaches 10.
     */
    private int screenshotTapCount = 0;

    /**
     * Given to the products fragment as its update listener; when it fires, the shop tab is
     * brought to the front.
     */
    final BaseFragment.UpdateListener productsListener = this::showShopIfAvailable;

    /**
     * Given to the service info fragment so it can hide the badge on its tab.
     */
    final ServiceInfoListener serviceInfoListener = this::clearServiceInfoBadge;

    /**
     * Receives the update info fetched on each resume. It catches a flexible update that finished
     * downloading while installStateListener was unregistered, and offers to install it.
     */
    private void handleUpdateDownloaded(AppUpdateInfo appUpdateInfo)
    {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED)
        {
            showUpdateSnackbar();
        }
    }

    /**
     * The banner shows only while the user has not hidden it and background data is restricted
     * for the app (Data Saver).
     */
    private boolean shouldShowDataDialog()
    {
        // A stored choice to hide the banner wins before any system service is queried.
        if (AppSession.getInstance().getPreferences().isRestrictedDialogHidden())
            return false;

        final ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getRestrictBackgroundStatus exists from API 24, so older devices never show the banner;
        // ENABLED means Data Saver blocks background data for this app.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && manager != null
            && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /**
     * Only flexible updates are started. An available update that allows only the immediate type
     * is ignored.
     */
    private void handleUpdateAvailable(AppUpdateInfo appUpdateInfo)
    {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE))
            startUpdateFlow(appUpdateInfo);
    }

    private void showRestrictedDataDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        // Window tweaks are wrapped so that a failure still leaves a usable dialog with the
        // default look.
        try
        {
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // requestFeature must run before setContentView below, because Android rejects it
                // once content has been added.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        catch (Exception e)
        {
        }
        dialog.setContentView(R.layout.dialog_restricted_background_data);

        final Button buttonClose = dialog.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> MainActivity.dismissDialog(dialog, v));

        final Button buttonPhoneSettings = dialog.findViewById(R.id.buttonPhoneSettings);
        buttonPhoneSettings.setOnClickListener(v -> onPhoneSettingsClick(dialog, v));

        // The checkbox starts from the stored preference. Each click persists the new state and
        // shows or hides the banner through setBannerHidden.
        final CheckBox checkboxGoAway = dialog.findViewById(R.id.checkboxGoAway);
        checkboxGoAway.setChecked(AppSession.getInstance().getPreferences().isRestrictedDialogHidden());
        checkboxGoAway.setOnClickListener(v -> onGoAwayChecked(checkboxGoAway, v));

        dialog.show();
    }

    /**
     * CardEmulation.setPreferredService needs this activity in the foreground, so it is only tried
     * while the window has focus. loadInitialData calls it 500 ms later so that focus has time to
     * arrive, and onPause undoes it.
     */
    private void setDefaultNfcService()
    {
        try
        {
            if (hasWindowFocus())
            {
                // CardEmulation for host card emulation exists from API 21. Devices without an NFC
                // adapter get a null adapter and are skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                    if (nfcAdapter != null)
                    {
                        CardEmulation cardEmulation = CardEmulation.getInstance(nfcAdapter);
                        cardEmulation.setPreferredService(this, new ComponentName(this, TicketNfcCardService.class));
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Error setting NFC default", e);
        }
    }

    private void showServiceInfoBadge()
    {
        // Shows a plain dot in the badge color on the traffic tab; it stays until
        // clearServiceInfoBadge runs.
        final BadgeDrawable badge = binding.bottomNavigation.getOrCreateBadge(MENU_TRAFFIC);
        badge.setVisible(true);
        badge.setBackgroundColor(getResources().getColor(R.color.badge_bg_color));
    }

    /**
     * The response argument itself is not used. A null policy makes loadProductsWithCache apply
     * the view model's current value, and the refreshView field is passed on so a pending strong
     * refresh happens now.
     */
    private void onAccountStateChanged(final ApiResponse response)
    {
        try
        {
            loadProductsWithCache(null, refreshView);
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "onChanged exception", e);
        }
    }

    private BaseFragment getTimetablesFragment()
    {
        return fragmentsById.get(MENU_TIMETABLES);
    }

    private void onServiceInfoChanged(final Boolean result)
    {
        // Only true shows the badge; false leaves it as it is.
        if (result)
        {
            showServiceInfoBadge();
        }
    }

    private void unregisterReceivers()
    {
        try
        {
            // Each receiver is unregistered only if it is still listed, then nulled, so a second
            // call does nothing.
            if (purchaseReceiver != null && registeredReceivers.contains(purchaseReceiver))
            {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
                registeredReceivers.remove(purchaseReceiver);

                purchaseReceiver = null;
            }

            if (ticketRefreshReceiver != null && registeredReceivers.contains(ticketRefreshReceiver))
            {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(ticketRefreshReceiver);
                registeredReceivers.remove(ticketRefreshReceiver);

                ticketRefreshReceiver = null;
            }

            // The reload receivers are final, so only the membership check guards them.
            for (final BroadcastReceiver receiver : new BroadcastReceiver[] {userReceiver, webShopReceiver, perilleReceiver})
            {
                // remove returns true only when the receiver was listed, so unregisterReceiver
                // runs once per registration.
                if (registeredReceivers.remove(receiver))
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            }
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "onDestroy unregister Exception", e);
        }
    }

    /**
     * Sets reloadPending so the next setupViewModel resets the shop and Perille, then shows the
     * error dialog for the latest account response.
     */
    private void launchPendingDialog()
    {
        reloadPending = true;

        final ApiResponse response = viewModel.getResponseData().getValue();
        ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
    }

    private BaseFragment getShopFragment()
    {
        return fragmentsById.get(R.id.menu_shop);
    }

    private void onLoginErrorChanged(final Boolean result)
    {
        if (result != null && result)
        {
            // Waits 500 ms on the main thread before opening the error dialog.
            new Handler(getMainLooper())
                .postDelayed(this::launchPendingDialog, 500L);
        }
    }

    private void onLoginStateChanged(final ApiResponse response)
    {
        try
        {
            // A null response or a null status name, which switch on a String rejects, lands in
            // the catch and is only logged.
            final String status = response.getStatusName();

            switch (status)
            {
                case "accept":
                    // OK....
                    break;
                case "pending":
                    // OK....
                    break;
                case "error":
                    // Code 5 only adds a log line; the error dialog is shown for every "error"
                    // status.
                    if (response.getErrorCode() == 5) {
                        // "Invalid login token!"
                        Log.e("MainActivity", "onComplete. Invalid login");
                    }

                    reloadPending = true;
                    ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
                    break;

                // Unlike "error", a rejection shows the dialog without setting reloadPending.
                case "reject":
                    Log.e("MainActivity", "callback reject: " + ErrorParser.parse(response).getMessage());
                    ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
                    break;
                default:
                    Log.e("MainActivity", "Error, in middle state.. ? ");
                    break;
            }
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "onChanged exception", e);
        }
    }

    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction() != null && intent.getAction().equals("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"))
            {
                // Defaults to -1 when the extra is missing, so a missing result state also takes
                // the scroll-to-products branch below.
                final int resultState = intent.getIntExtra("PurchaseResultState", -1);

                // Uses the response stored by the view model rather than its LiveData value, so
                // the products list reflects the purchase at once.
                final ApiResponse response = viewModel.loadStoredResponse();
                if (response != null)
                {
                    final ProfileInfo profile = (ProfileInfo)response.getData();
                    getProductsFragment().setProfile(profile);

                    if (getShopFragment() != null)
                        getShopFragment().refresh();
                }

                // -1 scrolls to the products tab; any other result state leaves the current tab on
                // screen.
                if (resultState == -1)
                    scrollToProducts();
            }
        }
    };

    private void onInstallStateChanged(final InstallState installState)
    {
        if (installState.installStatus() == InstallStatus.DOWNLOADED)
        {
            showUpdateSnackbar();
        }
    }

    private BroadcastReceiver ticketRefreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction() != null && intent.getAction().equals("ProductsListFragment.ACTION_ON_REFRESH_TICKET"))
            {
                final boolean scrollToProducts = intent.getBooleanExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", false);
                // Stored in the field rather than a local. With a non-null policy,
                // loadProductsWithCache only queues a request, and the flag must last until
                // onAccountStateChanged applies the response.
                refreshView = intent.getBooleanExtra("ProductsListFragment.REFRESH_VIEW_ID", false);

                // May be null. Null applies the current data at once instead of requesting new
                // data.
                String loadPolicy = intent.getStringExtra("ProductsListFragment.CACHE_POLICY_ID");

                loadProductsWithCache(loadPolicy, refreshView);

                if (scrollToProducts)
                    scrollToProducts();
            }
        }
    };

    private void onUpdateActionClick(final View v)
    {
        // Installs the flexible update that has finished downloading.
        appUpdateManager.completeUpdate();
    }
    private void allowScreenshots()
    {
        try
        {
            // Clearing FLAG_SECURE lets the window appear in screenshots and in the recent-apps
            // preview again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Could not set window flags", e);
        }
    }

    private Runnable createPinCheckRunnable()
    {
        final FragmentManager fm = getSupportFragmentManager();
        // Captures the fragment manager as it is when the runnable is created in onCreate.
        return () -> MainActivity.showPinDialog(MainActivity.this, fm);
    }

    private void onPhoneSettingsClick(final Dialog dialog, final View v)
    {
        dialog.dismiss();
        openDataUsageSettings();
    }

    private static void dismissDialog(final Dialog dialog, final View v)
    {
        dialog.dismiss();
    }

    private void onGoAwayChecked(final CheckBox checkboxGoAway, final View v)
    {
        final boolean checked = checkboxGoAway.isChecked();
        // Saves the checkbox state right away, so the banner hides or reappears without closing
        // the dialog.
        setBannerHidden(checked);
    }

    private void onMapButtonClick(final View v)
    {
        // The reload button is shown only on the map tab, and tapping it reloads the map page.
        if (getMapFragment() != null)
        {
            getMapFragment().update();
        }
    }

    private void onPerilleButtonClick(final View v)
    {
        // The search button is shown on the Perille tab, and tapping it updates that page.
        if (getPerilleFragment() != null)
        {
            getPerilleFragment().update();
        }
    }

    private void onHelpButtonClick(final View v)
    {
        // Opens help only when the Perille tab exists, which is the only tab that shows this
        // button.
        if (getPerilleFragment() != null)
        {
            openHelp();
        }
    }

    private void onRestrictedDataClick(final View v)
    {
        showRestrictedDataDialog();
    }

    private void onExternalShopsClick(final View v)
    {
        // Opens the shop chooser only when the shop fragment exists.
        if (getShopFragment() != null)
        {
            showExternalShopsDialog();
        }
    }

    private BaseFragment getCurrentFragment()
    {
        return currentFragment;
    }

    private void onBackToMainShopClick(final Dialog dialog, final View v)
    {
        // Clearing the current external shop makes updateToolbarTitle fall back to the tab title
        // and the main color.
        final WebShopFragment webShop = (WebShopFragment)getShopFragment();
        webShop.resetShop();
        updateToolbarTitle(webShop);
        dialog.dismiss();
    }

    private void onExternalShopClick(final ShopEntry shopInfo, final Dialog dialog, final View v)
    {
        // Loads the chosen shop, so updateToolbarTitle then shows that shop's name on the
        // external-shops color.
        final WebShopFragment webShop = (WebShopFragment)getShopFragment();
        webShop.loadShop(shopInfo);
        updateToolbarTitle(webShop);
        dialog.dismiss();
    }

    public void checkAppPinOnStart()
    {
        // Guests never get the PIN dialog. For other users, PinManager decides whether one is due.
        if (!AuthManager.getInstance().isGuest() && PinManager.getInstance().isPinRequired())
            schedulePinDialog();
    }

    private boolean onNavigationItemSelected(final MenuItem item)
    {
        selectTab(item);
        // Returning true lets the bar mark the item selected.
        return true;
    }

    private void animateSwitch(final BaseFragment newFragment, final FragmentTransaction transaction)
    {
        // Needs a current fragment. The first fragments shown, the shop and possibly products, set
        // it before any switch animates.
        final int oldId = getCurrentFragment().getMenuId();
        final int newId = newFragment.getMenuId();

        int animIn = R.anim.switch_left_in;
        int animOut = R.anim.switch_left_out;
        // Direction follows menu position: moving from index 0 to 2 slides right, and moving to a
        // lower or equal index slides left. An id missing from the menu counts as index 0.
        if (getMenuIndex(oldId) < getMenuIndex(newId))
        {
            animIn = R.anim.switch_right_in;
            animOut = R.anim.switch_right_out;
        }

        transaction.setCustomAnimations(animIn, animOut);
    }

    private void selectTab(final MenuItem item)
    {
        final int id = item.getItemId();
        final String newPage = item.getTitle().toString();

        final BaseFragment oldFragment = getCurrentFragment();

        // The map tab forces screenshots on and shows only the reload button.
        if (id == MENU_MAP)
        {
            setSearchButtonVisible(false);
            setReloadButtonVisible(true);
            setHelpButtonVisible(false);
            updateWindowFlags(true);
            setExternalShopsVisible(false);
        }
        else if (id == MENU_PERILLE)
        {
            // Show perille help button
            setSearchButtonVisible(true);
            setHelpButtonVisible(true);
            setReloadButtonVisible(false);
            updateWindowFlags(false);
            setExternalShopsVisible(false);
        }
        else
        {
            setSearchButtonVisible(false);
            setHelpButtonVisible(false);
            setReloadButtonVisible(false);
            // Other tabs set FLAG_SECURE again, unless logo taps have enabled screenshots.
            updateWindowFlags(false);

            if (id == R.id.menu_shop)
            {
                setExternalShopsVisible(true);
            }
            else
            {
                setExternalShopsVisible(false);
            }
        }

        // Selecting the tab that is already shown only updates the toolbar buttons above; no
        // transaction is made.
        if (oldFragment != null && oldFragment.getMenuId() != id)
        {
            try {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                final BaseFragment newFragment = fragmentsById.get(id);

                oldFragment.onVisibilityChanged(false);
                // Caps the outgoing fragment at STARTED and lets the incoming one reach RESUMED,
                // so only the visible tab is resumed.
                transaction.setMaxLifecycle(oldFragment, Lifecycle.State.STARTED);
                transaction.setMaxLifecycle(newFragment, Lifecycle.State.RESUMED);

                animateSwitch(newFragment, transaction);
                // Fragments were added earlier in a hidden state, so switching tabs is just hide
                // and show.
                transaction.hide(oldFragment);
                transaction.show(newFragment);
                transaction.commit();

                // Extra refresh only for products
                if (newFragment instanceof ProductsListFragment)
                    newFragment.setActiveWithRefresh(true, 2);
                else
                    newFragment.onVisibilityChanged(true);

                // Updated before selectFragment so that updateToolbarTitle and later switches see
                // the new tab.
                currentFragment = newFragment;

                // Passes false because the bar has already selected this item; setting it again
                // would call back into selectTab.
                selectFragment(newFragment, false);
            } catch (Exception e) {
                Log.e("MainActivity", "Exception when switching fragments", e);
            }
        }
    }

    private void showFragment(final BaseFragment fragment)
    {
        // Does not swap fragments itself. Setting the selected item fires the navigation listener,
        // and selectTab does the transaction and the toolbar buttons.
        selectFragment(fragment, true);
    }

    private void selectFragment(final BaseFragment fragment, final boolean updateMenu)
    {
        updateToolbarTitle(fragment);
        if (updateMenu)
            binding.bottomNavigation.setSelectedItemId(fragment.getMenuId());
    }

    private void updateToolbarTitle(final BaseFragment fragment)
    {
        // Does nothing when the title is hidden by HIDE_MAIN_TITLE (toolbarTitle stays null) or
        // when the fragment's id is not in the menu; the toolbar color is left as it is then too.
        final MenuItem item = binding.bottomNavigation.getMenu().findItem(fragment.getMenuId());
        if (toolbarTitle != null && item != null)
        {
            int color = getResources().getColor(R.color.app_main_color);
            CharSequence title = item.getTitle();

            // An external shop shows its own name and color
            if (fragment == getShopFragment())
            {
                final WebShopFragment webShop = (WebShopFragment)getShopFragment();
                if (webShop.getCurrentShop() != null)
                {
                    title = webShop.getCurrentShop().getName();
                    color = getResources().getColor(R.color.external_shops_color);
                }
            }

            if (title != null)
                toolbarTitle.setText(title);

            binding.toolbar.setBackgroundColor(color);
        }
    }

    private int getMenuIndex(final int id)
    {
        final Menu menu = binding.bottomNavigation.getMenu();
        // Linear search over the current menu, including items added at runtime. An unknown id
        // returns 0.
        for (int i = 0; i < menu.size(); i++)
        {
            if (menu.getItem(i).getItemId() == id)
                return i;
        }
        return 0;
    }

    public void openShareable()
    {
        final String shareCode = AppSession.getInstance().getPreferences().getShareCode();
        // Nothing opens without a stored, non-empty share code.
        if (shareCode == null || shareCode.isEmpty())
            return;

        final Intent shareableIntent = new Intent();
        shareableIntent.setClass(this, ShareableActivity.class);
        // SINGLE_TOP reuses the shareable screen if it is already on top rather than stacking
        // another.
        shareableIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        shareableIntent.putExtra("SHARECODE", shareCode);
        startActivity(shareableIntent);
    }

    private void addPerilleFragment(final String targetUrl)
    {
        // Returns if already added, so calling setupMenuItems again does not add a second Perille
        // fragment.
        if (getPerilleFragment() != null)
            return;

        final PerilleFragment fragment = new PerilleFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("target_url", targetUrl);
        fragment.setArguments(arguments);
        fragment.setMenuId(MENU_PERILLE);

        // Registered before the transaction, so getPerilleFragment finds it as soon as this
        // returns.
        fragmentsById.put(fragment.getMenuId(), fragment);

        addFragment(fragment, "fragmentPerille");
    }

    private void updateWindowFlags(final boolean forceAllow)
    {
        // When forceAllow is false and screenshots are enabled, nothing is done, because
        // onLogoTapped has already cleared FLAG_SECURE.
        if (forceAllow)
            allowScreenshots();
        else if (!screenshotsEnabled)
            blockScreenshots();
    }

    private void blockScreenshots()
    {
        try
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Could not set window flags", e);
        }
    }

    private void onLogoTapped(final View v)
    {
        // The count is never reset. Tap 9 does nothing, tap 10 enables screenshots, and every tap
        // after that repeats the toast.
        screenshotTapCount++;
        if (screenshotTapCount >= 10)
        {
            Toast.makeText(this, "Screenshots are now enabled!", Toast.LENGTH_LONG).show();
            screenshotsEnabled = true;

            // Clear FLAG_SECURE so that screenshots are allowed
            allowScreenshots();
        }
    }

    private void createNotificationChannel()
    {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String name = getString(R.string.app_name);
            final String description = "";
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id must match the one used by the builder in updateTicketNotification.
            NotificationChannel channel = new NotificationChannel("ProductsChannel", name, importance);
            channel.setDescription(description);

            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null, null);
            // Overrides the IMPORTANCE_DEFAULT passed to the constructor, so the channel is
            // registered as low importance.
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void updateTicketNotification(final ProfileInfo profile)
    {
        if (profile == null)
            return;

        // The badge counts all rules from the profile, while the notification counts only those
        // valid now and unused. If rules exist but none is valid now, the badge is set and then
        // cleared again at the end.
        final ArrayList<CacheRule> rules =  CacheRule.fromProfile(profile);
        final int validPasses = rules.size();
        if (validPasses > 0)
        {
            updateProductsBadge(validPasses);

            final Intent intent = new Intent(this, NotificationProcessActivity.class);
            // From API 31 a PendingIntent must state its mutability; earlier versions pass no
            // flags.
            final int piFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?
                PendingIntent.FLAG_IMMUTABLE :
                0;
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, piFlags);

            long displayTime = 0L;
            String passName = "";
            final List<CacheRule> validPassesList = new ArrayList<>();
            for (CacheRule pass:rules)
            {
                // Both the check and the remaining time use the server clock rather than the
                // device clock.
                if (pass.isValidAt(ServerClock.getInstance().now()) && !pass.isUsed())
                    validPassesList.add(pass);
            }

            for (CacheRule pass:validPassesList)
            {
                final long msRemaining = pass.remainingMillis(ServerClock.getInstance().now());
                // Keeps the longest remaining time. For passes with 10 and 25 minutes left,
                // displayTime is 25 minutes, and the notification's time then points to when the
                // last pass ends.
                if (displayTime < msRemaining)
                    displayTime = msRemaining;

                if (validPassesList.size() == 1)
                    passName = pass.getName();
            }

            if (validPassesList.size() > 0)
            {
                // A fixed id, so each call replaces the earlier ticket notification instead of
                // adding another.
                final int NOTIFICATION_ID = 0;
                String text = getString(R.string.show_tickets);
                // With one valid pass the text names it; with two or more it uses the generic
                // show-tickets string.
                if (!passName.isEmpty() && validPassesList.size() == 1)
                    text = getString(R.string.show) + " " + passName;


                // The channel id must match the one created in createNotificationChannel. On API
                // 26 and later, a notification sent to a missing channel is not shown.
                NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "ProductsChannel")
                        .setSmallIcon(R.drawable.logo_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(text)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        // Set the intent that will fire when the user taps the notification
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis() + displayTime)
                        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                        .setSound(null)
                        .setAutoCancel(false);

                final Notification notification = builder.build();
                NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
                return;
            }
        }

        // Reached when there is no profile, no rules, or no rule valid right now.
        cancelTicketNotification();
        clearProductsBadge();
    }

    public void cancelTicketNotification()
    {
        // cancelAll removes every notification this app has posted, not only the ticket
        // notification.
        NotificationManagerCompat.from(this).cancelAll();
    }

    private void loadProductsWithCache(final String loadPolicy, final boolean refreshView)
    {
        // A non-null policy only queues a request and returns; the result comes back through
        // onAccountStateChanged with a null policy. "cache_rules" becomes a null request argument,
        // while any other policy, such as "force_skip_cache", is passed through unchanged.
        if (loadPolicy != null)
        {
            if (loadPolicy.equals("cache_rules")) {
                viewModel.requestTransactionsSoon(null);
                return;
            }

            viewModel.requestTransactionsSoon(loadPolicy);
            return;
        }

        final ApiResponse response = viewModel.getResponseData().getValue();
        if (response != null)
        {
            ProfileInfo profile = null;
            try {
                // A profile missing from the live response falls back to the stored response. A
                // failed conversion is logged and leaves profile null.
                profile = viewModel.getResponseData().getValue().getData(ProfileInfo.class);
                if (profile == null)
                {
                    final ApiResponse stored = viewModel.loadStoredResponse();
                    if (stored != null)
                        profile = (ProfileInfo)stored.getData();
                }
            } catch (Exception e) {
                Log.e("MainActivity", " " + e);
            }

            // Runs for any non-null response, successful or not, so the notification follows
            // whatever profile could be read.
            updateTicketNotification(profile);

            if (response.isSuccess()) {
                if (getProductsFragment() != null)
                {
                    getProductsFragment().setProfile(profile);

                    if (refreshView)
                    {
                        // send param to increase values
                        getProductsFragment().setActiveWithRefresh(true, 3);
                        // Clears the field, not the parameter, so the stronger refresh happens
                        // once per refresh broadcast.
                        this.refreshView = false;
                    }
                }

                if (getShopFragment() != null)
                    getShopFragment().refresh();
            }
        }
        else
        {
            // With no response at all, the products list is emptied, the shop refreshed and a
            // login dialog shown for the null response.
            if (getProductsFragment() != null)
                getProductsFragment().clearProfile();

            if (getShopFragment() != null)
                getShopFragment().refresh();

            showLoginDialogFor(response);
        }
    }

    private void scrollToProducts()
    {
        if (getProductsFragment() != null)
        {
            // Switching goes through the navigation bar via showFragment. When products is already
            // shown, it only refreshes.
            if (getProductsFragment() != getCurrentFragment())
            {
                showFragment(getProductsFragment());
            }
            else
            {
                getProductsFragment().setActiveWithRefresh(true, 2);
            }
        }
    }

    private void loadInitialData(final boolean loadTicket)
    {

        // Runs on every initializeApp, so the session holds this activity's context before any
        // data is loaded.
        AppSession.getInstance().setContext(this);
        if (viewModel != null)
            viewModel.resume();

        // Delayed 500 ms so the window likely has focus, which setDefaultNfcService requires.
        new Handler(getMainLooper()).postDelayed(this::setDefaultNfcService, 500L);

        ThemeHelper.getInstance().apply(this);

        try
        {
            if (getProductsFragment() == null)
                addProductsFragment();

            // Queues a request; the data applied below is whatever the view model already holds.
            loadProductsWithCache("cache_rules", refreshView);

            // Just in case, if the ticket is loaded once...
            final ApiResponse response = viewModel.getResponseData().getValue();
            ProfileInfo profile = null;
            if (response != null)
            {
                try
                {
                    profile = viewModel.getResponseData().getValue().getData(ProfileInfo.class);
                }
                catch (Exception e)
                {
                    Log.e("MainActivity", " ", e);
                }
            }
            else
            {
                try
                {
                    // A null stored response throws here; the catch logs it and profile stays
                    // null.
                    final ApiResponse storedResponse = viewModel.loadStoredResponse();
                    profile = storedResponse.getData(ProfileInfo.class);
                }
                catch (Exception e)
                {
                    Log.e("MainActivity", " ", e);
                }
            }

            if (profile != null)
            {
                // Only on the first start, and only when the profile holds at least one rule, is
                // the products tab brought forward.
                if (CacheRule.fromProfile(profile).size() > 0 && loadTicket)
                    scrollToProducts();
            }
            viewModel.requestTransactionsSoon("cache_rules");

            // Update
            updateTicketNotification(profile);

            // Runs even when profile is null, so the products fragment gets whatever was found,
            // including nothing.
            getProductsFragment().setProfile(profile);
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Exception when scrolling to view ", e);
        }

        if (!emailVerifyShown)
        {
            final String email = AppSession.getInstance().getSelectedAccount();
            if (!email.isEmpty())
            {
                // The selected account id marks a pending email verification by containing
                // "emailverify"; the snackbar shows once per instance.
                if (email.contains("emailverify"))
                {
                    showSnackbar(getString(R.string.common_emailverify_pending));
                    emailVerifyShown = true;
                }
            }
        }

        // Rechecked on every initializeApp, so the banner follows Data Saver changes made while
        // the app was in the background.
        binding.alertButton.setVisibility(shouldShowDataDialog() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Below API 29 every resume schedules initializeApp. From API 29
        // onTopResumedActivityChanged does it, so one trigger runs per version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            scheduleProductsRefreshDelayed();

        // Registers the update listener again each time, because onStop removes it.
        registerUpdateListener();
    }

    public void showSnackbar(final String message)
    {
        MessageHelper.getInstance().show(this, message, Snackbar.LENGTH_SHORT, View.NO_ID);
    }

    private void clearProductsBadge()
    {
        final BadgeDrawable badge = binding.bottomNavigation.getOrCreateBadge(R.id.menu_products);
        // Hidden rather than removed; updateProductsBadge makes it visible again.
        badge.setVisible(false);
    }

    private void clearServiceInfoBadge()
    {
        binding.bottomNavigation.getOrCreateBadge(MENU_TRAFFIC).setVisible(false);
    }

    private void updateProductsBadge(final int numValidTickets)
    {
        final BadgeDrawable badge = binding.bottomNavigation.getOrCreateBadge(R.id.menu_products);
        badge.setVisible(true);
        // A count is shown only for two or more tickets. For example 3 shows "3", while 1 shows a
        // plain dot.
        if (numValidTickets > 1)
            badge.setNumber(numValidTickets);
        else
            badge.clearNumber();
        badge.setBackgroundColor(getResources().getColor(R.color.badge_bg_color));
        badge.setBadgeTextColor(getResources().getColor(R.color.badge_text_color));
    }

    private void openHelp()
    {
        final Intent helpIntent = new Intent(this, HelpActivity.class);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // SINGLE_TOP plus the "perille" topic opens the help screen on that topic without stacking
        // a second copy.
        helpIntent.putExtra("HELP_TOPIC", "perille");
        startActivity(helpIntent);
    }

    private static void showPinDialog(final FragmentActivity activity, final FragmentManager fm)
    {
        try
        {
            // The tag "AppPinDialog" is what dismissPinDialogs looks for when removing earlier
            // dialogs.
            final AppPinDialog alertDialog = new AppPinDialog(activity, false);
            alertDialog.show(fm, "AppPinDialog");
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Exception in starting app");
        }
    }

    private void initializeApp()
    {
        // True on the first start after creation
        final boolean firstStart;

        try
        {
            // firstStart is true only on the run that builds the view model, which is what lets
            // loadInitialData jump to products just once.
            if (!appStarted)
            {
                firstStart = true;

                setupViewModel();
                appStarted = true;
            }
            else
            {
                firstStart = false;
            }
            loadInitialData(firstStart);
            // reloadTransactions comes from the RELOAD_TRANSACTIONS intent extra and queues
            // another request on every initializeApp.
            if (reloadTransactions)
                viewModel.requestTransactionsSoon("cache_rules");           // Final refresh
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Exception in starting app");
        }
        try
        {
            ImageBackgroundHelper.prepare(MainActivity.this);
            final ImageView view = findViewById(R.id.mainBackgroundImage);

            // The background is read with an offline network policy, so only a cached image is
            // used here.
            if (!FeatureFlags.getInstance().isEnabled("HIDE_BACKGROUND"))
                ImageBackgroundHelper.load(MainActivity.this, view, "background_main", NetworkPolicy.OFFLINE);
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "exception in reloading bg", e);
        }
    }

    private synchronized void setupViewModel()
    {
        // Starts from empty maps and views, so the fragments below are the only ones this activity
        // tracks.
        clearFragmentsAll();

        // Order matters. The shop must be added first because addShopFragment clears fragmentsById
        // and makes the shop currentFragment, which showProductsFragment needs for its animation.
        addShopFragment();
        setupMenuItems();

        // Lets the NFC card service ask this activity which ticket to present.
        TicketNfcCardService.setProvider(new NfcTicketProvider());

        // CREATE VIEWMODEL
        viewModel = new ViewModelProvider(this)
            .get(TransactionsViewModel.class);
        viewModel.setUpdating(false);
        viewModel.setFastLoginEnabled(fastLogin);
        // Uses the flag read from the intent in onCreate.
        viewModel.fastLogin();

        // Observers are tied to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        viewModel.getResponseData().observe(this, this::onAccountStateChanged);
        viewModel.getAlertsChangedData().observe(this, this::onServiceInfoChanged);
        viewModel.getLoginErrorData().observe(this, this::onLoginErrorChanged);
        viewModel.getLoginResponseData().observe(this, this::onLoginStateChanged);

        // Must follow view model creation, because showProductsFragment reads the login response
        // from it.
        addProductsFragment();
        exitDialog = createExitDialog();
        createNotificationChannel();

        // Applies a reload requested by a broadcast or error dialog while the fragments did not
        // exist yet.
        if (reloadPending)
        {
            final BaseFragment webShopFragment = getShopFragment();
            if (webShopFragment != null)
            {
                ((WebPageFragment)webShopFragment).reset();
                ((WebPageFragment)webShopFragment).reload();
            }

            final BaseFragment perilleFragment = getPerilleFragment();
            if (perilleFragment != null)
            {
                perilleFragment.update();
            }
            reloadPending = false;
        }

        // Loads the cached response before resume, so observers can see stored data before any
        // network result.
        viewModel.loadCachedResponse();
        openShareable();
        viewModel.resume();

        // Remote alerts are checked only when the service info feature is on; a positive result
        // shows the traffic badge.
        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO"))
            viewModel.checkAlertsRemote();
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        // Wraps the base context before any resources are resolved, so strings and layouts use the
        // locale that LocaleContextWrapper chooses.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Only signed-in users have a PIN to time out; guests are skipped.
        if(!AuthManager.getInstance().isGuest())
            PinManager.getInstance().onAppPaused();

        // Remove nfcprovider
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (nfcAdapter != null)
                {
                    CardEmulation cardEmulation = CardEmulation.getInstance(nfcAdapter);
                    // Undoes setDefaultNfcService, because a preferred service should be set only
                    // while this activity is in the foreground.
                    cardEmulation.unsetPreferredService(this);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Error setting NFC default", e);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        try
        {
            // The same offline-only background load as in initializeApp, repeated on each start.
            ImageBackgroundHelper.prepare(MainActivity.this);
            final ImageView view = findViewById(R.id.mainBackgroundImage);
            if (!FeatureFlags.getInstance().isEnabled("HIDE_BACKGROUND"))
                ImageBackgroundHelper.load(MainActivity.this, view, "background_main", NetworkPolicy.OFFLINE);
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "exception in reloading bg", e);
        }
        // Location updates run only between onStart and onStop.
        LocationProvider.getInstance().start();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        LocationProvider.getInstance().stop();
        // Pairs with the registration in onCreate and registerUpdateListener.
        appUpdateManager.unregisterListener(installStateListener);
    }

    @Override
    public void onMultiWindowModeChanged(final boolean isInMultiWindowMode, final Configuration newConfig)
    {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTopResumedActivityChanged(final boolean isTopResumedActivity)
    {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 only gaining top-resumed status schedules initializeApp; losing it does
            // nothing.
            if (isTopResumedActivity)
                scheduleProductsRefreshDelayed();
        }
    }

    public void scheduleProductsRefreshDelayed()
    {
        // Runs after 100 ms on the main thread, after the current lifecycle callback has finished.
        new Handler(getMainLooper())
            .postDelayed(MainActivity.this::initializeApp, 100);
    }

    public void setupMenuItems()
    {
        // Each runtime tab needs both its feature flag and a non-empty URL. Its fragment is added
        // before its menu item, so selecting the item finds it in fragmentsById.
        if (FeatureFlags.getInstance().isEnabled("SHOW_TIMETABLES"))
        {
            final String targetUrl = AppSession.getInstance().getTimetablesUrl();
            if (targetUrl != null && targetUrl.length() > 0)
            {
                addTimetablesFragment();

                // The order argument places the tab among the existing items; Perille uses 1
                // below, so it sorts ahead of the timetables, traffic and map tabs.
                binding.bottomNavigation.getMenu().add(Menu.NONE, MENU_TIMETABLES, 3,  R.string.navigation_timetables);
                binding.bottomNavigation.getMenu().findItem(MENU_TIMETABLES).setIcon(R.drawable.tab_timetables);
                binding.bottomNavigation.getMenu().findItem(MENU_TIMETABLES).setVisible(true);
            }
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO"))
        {
            final String alertsUrl = AppSession.getInstance().getAlertsUrl();
            // Service info needs an alerts URL longer than three characters.
            if (alertsUrl != null && alertsUrl.length() > 3)
            {
                addServiceInfoFragment();

                binding.bottomNavigation.getMenu().add(Menu.NONE, MENU_TRAFFIC, 5, R.string.navigation_traffic);
                binding.bottomNavigation.getMenu().findItem(MENU_TRAFFIC).setIcon(R.drawable.ic_circle_info_light);
                binding.bottomNavigation.getMenu().findItem(MENU_TRAFFIC).setVisible(true);
            }
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_MAP_VIEW"))
        {
            final String targetUrl = AppSession.getInstance().getMapUrl();
            if (targetUrl != null && targetUrl.length() > 0)
            {
                addMapFragment();

                binding.bottomNavigation.getMenu().add(Menu.NONE, MENU_MAP, 5, R.string.main_page_map_title);
                binding.bottomNavigation.getMenu().findItem(MENU_MAP).setIcon(R.drawable.ic_map_location_dot_light);
                binding.bottomNavigation.getMenu().findItem(MENU_MAP).setVisible(true);
            }
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_PERILLE"))
        {
            final String perilleUrl = AppSession.getInstance().getPerilleUrl();
            if (perilleUrl != null && perilleUrl.length() > 0)
            {
                addPerilleFragment(perilleUrl);

                binding.bottomNavigation.getMenu().add(Menu.NONE, MENU_PERILLE, 1,  "Perille");
                binding.bottomNavigation.getMenu().findItem(MENU_PERILLE).setIcon(R.drawable.tab_perille);
                binding.bottomNavigation.getMenu().findItem(MENU_PERILLE).setVisible(true);
            }
        }

        // Both settings fragments use R.id.menu_account and check getAccountFragment first, so
        // only one of them is added.
        if (AuthManager.getInstance().isGuest())
            addGuestSettingsFragment();
        else
            addSettingsFragment();

    }

    public synchronized void dismissPinDialogs()
    {
        final FragmentManager fm = getSupportFragmentManager();
        final List<Fragment> fragments = fm.getFragments();
        // Removes every dialog fragment tagged "AppPinDialog", so a new PIN dialog never stacks on
        // an older one.
        for (final Fragment fragment : fragments)
        {
            if (fragment instanceof DialogFragment)
            {
                final String tag = fragment.getTag();
                if (tag != null && tag.equals("AppPinDialog"))
                    fm.beginTransaction().remove(fragment).commit();
            }
        }
    }

    private void schedulePinDialog()
    {
        dismissPinDialogs();
        // Clears all pending callbacks, so rapid calls yield one dialog 500 ms after the last
        // call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(pinCheckRunnable, 500L);
    }

    public void showLoginDialogFor(final ApiResponse response)
    {
        // Passes the response through, which may be null when loadProductsWithCache has no data.
        ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
    }

    private void registerUpdateListener()
    {
        // onStop unregisters installStateListener; this registers it again and catches an update
        // that finished downloading meanwhile.
        appUpdateManager.registerListener(installStateListener);
        // Only a flexible update already downloaded triggers the snackbar here.
        appUpdateManager.getAppUpdateInfo()
            .addOnSuccessListener(this::handleUpdateDownloaded);
    }

    private void showUpdateSnackbar()
    {
        // Indefinite, so the install prompt stays until the user acts; it is anchored to the
        // bottom navigation so it sits above the bar.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.bottom_navigation), R.string.inapp_update_message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAnchorView(findViewById(R.id.bottom_navigation));

        snackbar.setAction(R.string.inapp_update_action, this::onUpdateActionClick);
        snackbar.setActionTextColor(getResources().getColor(R.color.primaryColor));

        snackbar.show();
    }

    private void checkForUpdate()
    {
        // Run once from onCreate; handleUpdateAvailable starts the flexible download.
        appUpdateManager.getAppUpdateInfo()
            .addOnSuccessListener(this::handleUpdateAvailable);
    }

    private void startUpdateFlow(final AppUpdateInfo appUpdateInfo)
    {
        try
        {
            // A failure to launch the update screen is printed and otherwise ignored.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 139);
        }
        catch (IntentSender.SendIntentException e)
        {
            e.printStackTrace();
        }
    }

    // Register receivers
    private void registerReceivers()
    {
        // Each receiver is recorded in registeredReceivers as it is registered, so
        // unregisterReceivers can undo exactly these. This runs in onCreate before the view model
        // exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(purchaseReceiver,
            new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
        registeredReceivers.add(purchaseReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(ticketRefreshReceiver,
            new IntentFilter("ProductsListFragment.ACTION_ON_REFRESH_TICKET"));
        registeredReceivers.add(ticketRefreshReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(userReceiver,
            new IntentFilter("RELOAD_USER"));
        registeredReceivers.add(userReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(webShopReceiver,
            new IntentFilter("RELOAD_WEBSHOP"));
        registeredReceivers.add(webShopReceiver);

        LocalBroadcastManager.getInstance(this).registerReceiver(perilleReceiver,
            new IntentFilter("RELOAD_PERILLE"));
        registeredReceivers.add(perilleReceiver);
    }

    // Broadcast manager for global reloads
    private final BroadcastReceiver userReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Restarts the session with the stored user id, then asks for fresh transactions that
            // bypass the cache.
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_USER"))
            {
                final String accountId = AppSession.getInstance().getPreferences().getUserId();
                AppBootstrapper.restartWithUser(MainActivity.this, accountId);

                loadProductsWithCache("force_skip_cache", true);
            }
        }
    };

    // Broadcast manager for global reloads
    private final BroadcastReceiver webShopReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // With no shop fragment yet, sets reloadPending so setupViewModel resets and reloads
            // the shop once it exists.
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_WEBSHOP"))
            {
                if (getShopFragment() != null)
                {
                    ((WebPageFragment)getShopFragment()).reset();
                    getShopFragment().refresh();

                    if (getShopFragment() instanceof WebPageFragment)
                        ((WebPageFragment)getShopFragment()).resetNavigation();
                }
                else
                {
                    reloadPending = true;
                }
            }
        }
    };

    // Broadcast manager for global reloads
    private final BroadcastReceiver perilleReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // With no Perille fragment yet, sets reloadPending so setupViewModel updates it later.
            if (intent.getAction() != null && intent.getAction().equals("RELOAD_PERILLE"))
            {
                if (getPerilleFragment() != null)
                {
                    getPerilleFragment().update();
                }
                else
                {
                    reloadPending = true;
                }
            }
        }
    };

    private BaseFragment getPerilleFragment()
    {
        // Returns null when the Perille tab was not added, and so does each tab getter below.
        return fragmentsById.get(MENU_PERILLE);
    }

    private BaseFragment getProductsFragment()
    {
        return fragmentsById.get(R.id.menu_products);
    }

    private BaseFragment getAccountFragment()
    {
        return fragmentsById.get(R.id.menu_account);
    }

    private BaseFragment getMapFragment()
    {
        return fragmentsById.get(MENU_MAP);
    }

    private BaseFragment getServiceInfoFragment()
    {
        return fragmentsById.get(MENU_TRAFFIC);
    }

    private void showShop()
    {
        if (getShopFragment() != null)
            showFragment(getShopFragment());
    }

    private void showShopIfAvailable()
    {
        // Target of productsListener; shows the shop tab when it exists.
        showShop();
    }

    private void setSearchButtonVisible(boolean visible)
    {
        binding.mainSearchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setExternalShopsVisible(final boolean visible)
    {
        // With the feature off, the button is never touched.
        if (!FeatureFlags.getInstance().isEnabled("SHOW_EXTERNAL_SHOPS"))
            return;

        // The button is only shown when there are shops to choose from
        if (visible)
        {
            // A request to show it is ignored when no server info or no shops are cached; the
            // button then keeps its previous visibility.
            final ServerInfo serverInfo = CacheStore.getServerInfo();
            if (serverInfo == null || serverInfo.getShops().isEmpty())
                return;
        }

        binding.externalShopsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setReloadButtonVisible(boolean visible)
    {
        binding.reloadButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setHelpButtonVisible(boolean visible)
    {
        binding.helpButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /*
     * Dynamic menu integration
     */
    private void addMapFragment()
    {
        // Returns if already added; without a URL nothing is created or registered.
        if (getMapFragment() != null)
            return;

        final MapWebFragment webPageFragment = new MapWebFragment();

        final Bundle bundle = new Bundle();
        final String targetUrl = AppSession.getInstance().getMapUrl();
        if (targetUrl != null && targetUrl.length() > 0)
        {
            bundle.putString("target_url", targetUrl);

            webPageFragment.setArguments(bundle);
            webPageFragment.setMenuId(MENU_MAP);

            fragmentsById.put(webPageFragment.getMenuId(), webPageFragment);

            addFragment(webPageFragment,"fragmentMap");
        }
    }

    private void addServiceInfoFragment()
    {
        if (getServiceInfoFragment() != null)
            return;

        final String target = AppSession.getInstance().getAlertsUrl();

        // Requires a non-empty alerts URL here; setupMenuItems has already asked for more than
        // three characters.
        if (target != null && target.length() > 0)
        {
            final ServiceInfoFragment fragment = new ServiceInfoFragment();

            fragment.setMenuId(MENU_TRAFFIC);

            fragmentsById.put(fragment.getMenuId(), fragment);
            // The listener lets the fragment clear the traffic badge.
            fragment.setServiceInfoListener(serviceInfoListener);

            addFragment(fragment,"fragmentServiceInfo");
        }
    }

    private void addTimetablesFragment()
    {
        // Returns if already added; without a URL the fragment is built but neither registered nor
        // added.
        if (getTimetablesFragment() != null)
            return;

        final TimetablesFragment fragment = new TimetablesFragment();

        final String targetUrl = AppSession.getInstance().getTimetablesUrl();
        if (targetUrl != null && targetUrl.length() > 0)
        {
            final Bundle bundle = new Bundle();
            bundle.putString("target_url", targetUrl);

            fragment.setArguments(bundle);
            fragment.setMenuId(MENU_TIMETABLES);

            fragmentsById.put(fragment.getMenuId(), fragment);

            addFragment(fragment,"fragmentTimetables");
        }
    }

    private void addShopFragment()
    {
        // Returns if a shop already exists. Otherwise clears fragmentsById, so the shop becomes
        // the first entry and any earlier entries are dropped.
        if (getShopFragment() != null)
            return;

        fragmentsById.clear();

        final Bundle bundle = new Bundle();
        final WebShopFragment webShopFragment = new WebShopFragment();
        // Setup shop page
        bundle.putString("command", "product");
        // Arguments tell the shop page to open its product view with the user signed in.
        bundle.putBoolean("set_user_login", true);

        webShopFragment.setArguments(bundle);
        webShopFragment.setMenuId(R.id.menu_shop);

        fragmentsById.put(webShopFragment.getMenuId(), webShopFragment);

        showWebShopFragment(webShopFragment);
        // After showWebShopFragment makes the shop current, selecting its item fires selectTab,
        // which only sets the shop's toolbar buttons because the tab has not changed.
        showFragment(webShopFragment);
    }

    private void addProductsFragment()
    {
        // Returns if already present, which makes the call in loadInitialData a no-op once
        // setupViewModel has run.
        if (getProductsFragment() != null)
            return;

        final BaseFragment fragment = new ProductsListFragment();
        fragment.setMenuId(R.id.menu_products);

        fragmentsById.put(fragment.getMenuId(), fragment);
        showProductsFragment(fragment);

        // The listener is attached after the fragment's add transaction is queued.
        fragment.setListener(productsListener);
    }

    private void addSettingsFragment()
    {
        if (getAccountFragment()!= null)
            return;

        final BaseFragment powerUserFrag = new SettingsFragment();
        powerUserFrag.setMenuId(R.id.menu_account);

        fragmentsById.put(powerUserFrag.getMenuId(), powerUserFrag);

        // Tagged "fragmentSettings", the same tag the guest variant uses.
        addFragment(powerUserFrag,"fragmentSettings");
    }

    private void addGuestSettingsFragment()
    {
        if (getAccountFragment()!= null)
            return;

        final BaseFragment guestFrag = new GuestSettingsFragment();
        guestFrag.setMenuId(R.id.menu_account);

        fragmentsById.put(guestFrag.getMenuId(), guestFrag);
        addFragment(guestFrag,"fragmentSettings");
    }

    // Adds the fragment to the container, hidden
    private void addFragment(final BaseFragment fragment, final String tag)
    {
        // The fragment stays hidden and capped at STARTED until selectTab shows it.
        final FragmentTransaction transaction = getSupportFragmentManager()
            .beginTransaction();

        transaction.add(R.id.container, fragment, tag);
        transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);

        transaction.hide(fragment);
        // commitNow attaches the fragment at once, so later transactions can show it or change its
        // lifecycle straight away.
        transaction.commitNow();
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // The current fragment, for example a web page with history, handles back first; only
            // unhandled presses open the exit dialog.
            if (getCurrentFragment() != null && getCurrentFragment().handleBackPressed())
            {
                return;
            }
            // Before setupViewModel has built exitDialog this throws, and the catch only logs it,
            // so back does nothing then.
            exitDialog.show();
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Exception " + e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    private void showWebShopFragment(final BaseFragment fragment)
    {
        // Only a WebShopFragment is shown this way; it becomes currentFragment and is the first
        // visible tab.
        if (fragment instanceof WebShopFragment)
        {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment, "fragmentWebShop");

            transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            transaction.show(fragment);
            currentFragment = fragment;

            // The first time the shop comes on screen, the wake lock from onCreate is released and
            // keep-screen-on is cleared.
            if (wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            transaction.commit();
        }
    }

    private void showProductsFragment(final BaseFragment fragment)
    {
        if (fragment instanceof ProductsListFragment)
        {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment, "fragmentProducts");

            ProfileInfo profile = null;

            // Passes are counted from the login response. With none, products is added hidden and
            // the shop stays in front.
            final ApiResponse loginResponse = viewModel.getLoginResponseData().getValue();
            if (loginResponse != null)
            {
                try {
                    profile = (ProfileInfo)viewModel.getLoginResponseData().getValue().getData();
                } catch (Exception e) {
                    Log.e("MainActivity", " " + e);
                }
            }

            // Products are shown first only when there are passes
            final ArrayList<CacheRule> passes = CacheRule.fromProfile(profile);
            // With one or more passes, products is shown with an animation, the previous tab is
            // hidden and capped at STARTED, and products becomes current before the bar is
            // updated.
            if (passes.size() > 0)
            {
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                transaction.show(fragment);

                animateSwitch(fragment, transaction);

                final BaseFragment oldFragment = getCurrentFragment();

                transaction.hide(oldFragment);
                transaction.setMaxLifecycle(oldFragment, Lifecycle.State.STARTED);

                currentFragment = fragment;

                // selectTab then finds products already current, so it only sets the toolbar
                // buttons for that tab.
                showFragment(fragment);
            }
            else
            {
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
                transaction.hide(fragment);
            }
            transaction.commit();
        }
    }

    private void showExternalShopsDialog()
    {
        final ServerInfo serverInfo = CacheStore.getServerInfo();
        // Nothing opens without cached server info listing at least one shop.
        if (serverInfo == null || serverInfo.getShops().isEmpty())
        {
            Log.w("MainActivity", "no ShopInfo available");
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        try
        {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e)
        {
        }
        dialog.setContentView(R.layout.dialog_external_shops);

        final TextView textTitle = dialog.findViewById(R.id.exit_header);
        textTitle.setText(R.string.dlg_external_shops);

        final String shopDisclaimer = getResources().getString(R.string.dlg_external_shops_disclaimer);
        // Either name falls back to "This app" when the server gives none, before filling the
        // {merchantName} and {shopName} placeholders.
        final String merchantName = ((serverInfo.getMerchant() != null && serverInfo.getMerchant().getName() != null) ? serverInfo.getMerchant().getName() : "This app");
        final String shopName = ((serverInfo.getShopInfo() != null && serverInfo.getShopInfo().getName().length() > 0) ? serverInfo.getShopInfo().getName() : "This app");
        final String content = shopDisclaimer.replace("{merchantName}", merchantName).replace("{shopName}", shopName);

        final TextView textMessage = dialog.findViewById(R.id.exit_message);
        textMessage.setText(content);

        final Button buttonBack = dialog.findViewById(R.id.buttonBackMainShop);
        // The back button names the main shop using the same {shopName} replacement.
        buttonBack.setText(getResources().getString(R.string.dlg_back_to_main_shop).replace("{shopName}", shopName));
        buttonBack.setOnClickListener(v -> onBackToMainShopClick(dialog, v));

        int index = 0;

        // Add buttons to layout
        final LinearLayout linearLayoutButtons = dialog.findViewById(R.id.dialogExternalShopButtons);

        for (final ShopEntry shopInfo:serverInfo.getShops())
        {
            final Button shopButton = new Button(this, null, R.attr.buttonBarButtonStyle);

            // Each shop button copies the back button's layout parameters so they line up.
            shopButton.setLayoutParams(buttonBack.getLayoutParams());
            shopButton.setText(shopInfo.getName());
            shopButton.setOnClickListener(v -> onExternalShopClick(shopInfo, dialog, v));

            // Inserted at increasing indexes, so the shops keep server order and sit before the
            // layout's existing children.
            linearLayoutButtons.addView(shopButton, index);
            index++;
        }

        dialog.show();
    }

    private Dialog createExitDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        try
        {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // As in the other dialogs, the window is set up before setContentView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e)
        {
        }
        dialog.setContentView(R.layout.dialog_app_exit);

        final TextView textTitle = dialog.findViewById(R.id.exit_header);
        textTitle.setText(R.string.close_application);

        final TextView textMessage = dialog.findViewById(R.id.exit_message);
        textMessage.setText(R.string.dlg_exit_message);

        final Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(v -> MainActivity.dismissDialog(dialog, v));

        final Button buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setText(getResources().getString(R.string.dlg_exit_title));
        // Confirming exit dismisses the dialog and goes on to onExitConfirmed.
        buttonOk.setOnClickListener(v -> onExitConfirmed(dialog, v));

        return dialog;
    }

    private void setBannerHidden(boolean hidden)
    {
        final LinearLayout layout = binding.alertButton;
        // Hides or shows the banner and stores the choice that shouldShowDataDialog checks.
        layout.setVisibility(hidden ? View.GONE : View.VISIBLE);

        AppSession.getInstance().getPreferences().setRestrictedDialogHidden(hidden);
    }

    private void openDataUsageSettings()
    {
        final Intent intent;
        // Data usage settings are opened from API 28; older versions open the wireless settings
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
        else
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);

        startActivity(intent);
    }

    private void onExitConfirmed(final Dialog dialog, final View v)
    {
        dialog.dismiss();
        // Calls the superclass directly, skipping this class's onBackPressed so the exit dialog is
        // not shown again.
        super.onBackPressed();

        // Runs after the activity has been told to finish.
        RequestSender.clear(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Registered right away, so a download finishing during startup is reported.
        appUpdateManager.registerListener(installStateListener);

        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);

        // The screen stays on until the shop is first shown in showWebShopFragment.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (FeatureFlags.getInstance().isEnabled("ALLOW_DEMO_SCREENSHOTS"))
            binding.toolbarLogo.setOnClickListener(this::onLogoTapped);

        try
        {
            final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock with ON_AFTER_RELEASE, taken with a timeout so it cannot be held
            // forever.
            if ((wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ExampleAppMain::MainWLTag")) != null)
            {
                // Set a timelimited lock
                wakeLock.acquire(600000*100L /*1000 minutes*/);
            }
            else
                Log.e("MainActivity", "Acquiring a lock failed");
        }
        catch (Exception e)
        {
            Log.e("MainActivity", "Acquiring power manager for a lock failed. " + e.getMessage());
        }

        AppInitializer.initialize(this);

        binding.bottomNavigation.setOnItemSelectedListener(this::onNavigationItemSelected);

        final Intent intent = getIntent();
        boolean languageChangeRestart = false;
        if (intent != null)
        {
            // A missing extra defaults to false. A language-change restart also skips the PIN
            // check below.
            fastLogin = intent.getBooleanExtra("FAST_LOGIN", false);
            languageChangeRestart = intent.getBooleanExtra("LANGUAGE_CHANGE_RESTART", false);
        }

        ThemeHelper.getInstance().apply(this);

        if (!screenshotsEnabled)
            blockScreenshots();

        binding.reloadButton.setOnClickListener(this::onMapButtonClick);
        binding.mainSearchButton.setOnClickListener(this::onPerilleButtonClick);
        binding.helpButton.setOnClickListener(this::onHelpButtonClick);
        binding.alertButton.setOnClickListener(this::onRestrictedDataClick);
        binding.externalShopsButton.setOnClickListener(this::onExternalShopsClick);

        // Registered before the view model exists; the receivers that read viewModel rely on
        // initializeApp having run before their broadcasts arrive.
        registerReceivers();

        if (FeatureFlags.getInstance().isEnabled("HIDE_MAIN_TITLE"))
        {
            final LinearLayout linearLayoutHideTitle = findViewById(R.id.layout_toolbar_title);
            linearLayoutHideTitle.setVisibility(View.INVISIBLE);
        }
        else
            toolbarTitle = findViewById(R.id.toolbar_title);

        if (intent != null)
        {
            reloadTransactions = intent.getBooleanExtra("RELOAD_TRANSACTIONS", false);
        }

        handler = new Handler(getMainLooper());
        // handler and pinCheckRunnable must exist before checkAppPinOnStart, which may post the
        // runnable.
        pinCheckRunnable = createPinCheckRunnable();

        if (!languageChangeRestart)
            checkAppPinOnStart();

        // Checked once per creation; a flexible download started here is reported through
        // installStateListener.
        checkForUpdate();
    }

    private class NfcTicketProvider extends TicketNfcCardService.TicketProvider
    {
        @Override
        public CacheRule getTicket()
        {
            try
            {
                // The products fragment's selected ticket wins whenever that fragment exists, even
                // if it returns null. Otherwise the first pass from the session profile is used.
                ProfileInfo profileInfo = AppSession.getInstance().getProfileInfo();
                ArrayList<CacheRule> passes = CacheRule.fromProfile(profileInfo);

                if (getProductsFragment() != null)
                {
                    return getProductsFragment().getSelectedTicket();
                }

                if (passes.size() > 0)
                    return passes.get(0);

                return null;
            }
            catch (Exception e)
            {
                // Any failure while picking a ticket is logged, and the card service gets null.
                Log.e("MainActivity", "Exception in NFCProvider!", e);
            }
            return null;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Receivers go first, so broadcasts stop reaching this activity before its fragments are
        // released.
        unregisterReceivers();

        // Stop transaction updates
        if (viewModel != null)
            viewModel.stopUpdates();

        // The lock taken in onCreate, when the shop never came on screen to release it.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        clearFragmentsAll();
        // Cleared after the fragments are released, so nothing later points at a released
        // fragment.
        currentFragment = null;

        super.onDestroy();
    }

    public void clearFragmentsAll()
    {
        // Page listeners are detached before each fragment is released.
        for (int i = 0; i < fragmentsById.size(); i++)
        {
            final BaseFragment baseFragment = fragmentsById.valueAt(i);
            if (baseFragment instanceof WebPageFragment)
            {
                ((WebPageFragment)baseFragment).setPageListener(null);
            }

            if (baseFragment != null)
                baseFragment.release();
        }
        fragmentsById.clear();

        // Removes the fragment views from the container, so a later setupViewModel starts with an
        // empty container.
        binding.container.removeAllViews();
    }
}
