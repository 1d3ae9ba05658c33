/*
 * Turns the PhoneChangeViewModel's state into screens. Each state value picks which of two
 * fragments, phone entry or code entry, fills R.id.container, shows or dismisses the loading
 * dialog, or shows an alert that ends the activity. Fragments are built on first use and kept by
 * key. The phone entry fragment's listener passes the typed number into the view model, whose
 * answer comes back here as a new state. The result stays RESULT_CANCELED unless the success alert
 * is dismissed.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import java.util.HashMap;

import net.milafen.oulunjoukkoliikenne.R;

import app.ticket.dialog.AlertDialogs;
import app.ticket.dialog.LoadingDialogFactory;

import util.ErrorDialogHandler;

import core.AppSession;

public class PhoneChangeActivity extends AppCompatActivity {

    private final String TAG = "PhoneChangeActivity";
    /**
     * Matches no fragment key, so the first selectFragment call always shows a fragment.
     */
    private String currentFragmentKey = "fragmentNone";
    /**
     * String shown in the success alert, picked in onCreate from whether the consumer already had
     * a number.
     */
    private int messageRes;
    private PhoneChangeViewModel viewModel;
    /**
     * Keyed by "fragmentPhoneChange" and "fragmentEnterCode"; switching back reuses the same
     * instance, whose listener was set once when it was made.
     */
    final private HashMap<String, Fragment> fragmentCache = new HashMap<>();
    /**
     * Non-null only while the loading dialog is shown, which keeps showProgressDialog from opening
     * a second one.
     */
    private DialogFragment dialog;

    // Show the given fragment
    //
    private void showFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            // replace removes the fragment in the container before adding this one, and
            // setMaxLifecycle lets it reach RESUMED; a failed transaction, such as one committed
            // after state is saved, is only logged.
            transaction.replace(R.id.container, fragment);
            transaction.show(fragment);
            transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            transaction.commit();
        } catch (Exception e) {
            Log.e(TAG, "Exception, could not activate fragment", e);
        }
    }

    // Create a named fragment
    //
    private Fragment createFragment(String fragmentKey) {
        // A null, empty or unknown key gives null.
        if (fragmentKey != null && !fragmentKey.isEmpty()) {
            Fragment fragment;
            if (fragmentKey.equals("fragmentPhoneChange")) {
                fragment = createPhoneNumberFragment();
                if (fragment != null)
                    return fragment;
            }
            if (fragmentKey.equals("fragmentEnterCode")) {
                fragment = createEnterCodeFragment();
                if (fragment != null)
                    return fragment;
            }
        }
        return null;
    }

    private void dismissDialog() {
        if (this.dialog != null)
            this.dialog.dismiss();
        this.dialog = null;
    }

    // Select the fragment to be shown
    private void selectFragment(String fragmentKey) {
        Fragment fragment;

        // Asking for the fragment already shown returns early, so repeated state values do not
        // replay the slide animation; the log text is the same for all three cases.
        if (fragmentKey == null || fragmentKey.isEmpty() || currentFragmentKey.equals(fragmentKey)) {
            Log.e(TAG,"fragmentSelector: fragmentBundle null!");
            return;
        }
        if ((fragment = fragmentCache.get(fragmentKey))==null) {
            fragment = createFragment(fragmentKey);
        }
        showFragment(fragment);
        currentFragmentKey = fragmentKey;
    }

    // Instantiate fragment EnterCodeFragment
    private Fragment createEnterCodeFragment() {
        Fragment fragment = EnterCodeFragment.newInstance();
        fragmentCache.put("fragmentEnterCode", fragment);
        return fragment;
    }

    // Instantiate fragment PhoneNumberFragment
    private Fragment createPhoneNumberFragment() {
        PhoneNumberFragment phoneNumberFragment = PhoneNumberFragment.newInstance();
        // The listener is set before caching, so a reused fragment keeps reporting to this
        // activity.
        phoneNumberFragment.setListener(this::onPhoneNumberSelected);
        fragmentCache.put("fragmentPhoneChange", phoneNumberFragment);
        return phoneNumberFragment;
    }

    // Callback for phone activated successfully
    //
    private void onSuccessDismissed(DialogInterface dialog, int id) {
        // The only place RESULT_OK is set.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // Callback for phone activation error
    //
    private void onErrorDismissed(DialogInterface dialog, int id) {
        finish();
    }

    // Callback for Next clicked in PhoneNumberFragment
    //
    private void onPhoneNumberSelected(String phoneNumber) {
        // setPhoneNumber posts the number and moves the state on, and handleState then reacts to
        // the server's answer.
        viewModel.setPhoneNumber(phoneNumber);
    }

    // Observe view model state changes
    //
    private void onStateChanged(Integer state) {
        handleState();
    }

    private void showProgressDialog() {
        if (dialog==null) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager==null)
                return;
            dialog = LoadingDialogFactory.show(manager);
        }
    }

    public void handleState() {
        Integer status = viewModel.getStateData().getValue();
        if (status == null)
            return;
        // For example, STATE_LOADING keeps the current fragment and adds the loading dialog, while
        // STATE_ENTER_CODE swaps in the code fragment and closes the dialog.
        switch(status) {
            case PhoneChangeViewModel.STATE_ERROR:
                dismissDialog();
                break;
            case PhoneChangeViewModel.STATE_PHONE_CHANGED:
                dismissDialog();
                AlertDialogs.showMessage(getSupportFragmentManager(), messageRes, 0, this::onSuccessDismissed);
                break;
            case PhoneChangeViewModel.STATE_LOADING:
                showProgressDialog();
                break;
            case PhoneChangeViewModel.STATE_ACTIVATION_ERROR:
                dismissDialog();
                AlertDialogs.showMessage(getSupportFragmentManager(), 0, R.string.registration_dlg_activation_error_message, this::onErrorDismissed);
                break;
            case PhoneChangeViewModel.STATE_ENTER_PHONE:
                selectFragment("fragmentPhoneChange");
                // don't need the dialog anymore
                dismissDialog();
                break;
            case PhoneChangeViewModel.STATE_OK:
            case PhoneChangeViewModel.STATE_ENTER_CODE:
                selectFragment("fragmentEnterCode");
                // don't need the dialog anymore
                dismissDialog();
                break;
            case PhoneChangeViewModel.STATE_WRONG_CREDENTIALS:
                selectFragment("fragmentPhoneChange");
                // don't need the dialog anymore
                dismissDialog();
                ErrorDialogHandler.show(getSupportFragmentManager(), this, viewModel.getLastResult());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The loading dialog is closed and forgotten after the back press is handled.
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View model
        viewModel = new ViewModelProvider(this).get(PhoneChangeViewModel.class);
        setContentView(R.layout.phone_change_activity);
        // The context must be set before the observe call below. observe reads getStateData, which
        // starts the consumer query when there is no state yet, and that query's error handler
        // uses this context.
        viewModel.setContext(this);
        viewModel.getStateData().observe(this, this::onStateChanged);

        messageRes = R.string.phone_number_changed;
        // For example, an empty stored number gives phone_added, and any other number gives
        // phone_number_changed.
        if (AppSession.getInstance().getPreferences().getConsumer().getPhoneNumber().isEmpty())
            messageRes = R.string.phone_added;
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
