/*
 * Hosts the web shop page and turns links the page tries to open into app actions. These are
 * logout, user switch, the travel card, phone and share screens, external links, and product
 * purchases. shouldOverrideUrl routes each URL. Product links pass through loadProducts,
 * fetchProducts and handleProductResponse, which either opens a purchase screen in startPurchase
 * or reports the error and asks the activity to reload through a local "RELOAD_WEBSHOP" broadcast.
 * currentShop chooses the link rules: URL-type shops go through shouldInterceptUrl, while
 * SHOP-type shops load under an "/x/" path and send their id with each fetch. Flags such as
 * productsLoading, reloadScheduled and userSelectShown stop repeated links from stacking work.
 */
package app.journey;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callbacks.ActionCallback;

import errors.ErrorParser;

import purchase.PurchaseObject;

import model.ApiResponse;
import model.ShopEntry;
import model.ProductSelection;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.folix.FolixOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ShareableActivity;
import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

import auth.AuthManager;

import app.ticket.dialog.AlertDialogs;

import util.ErrorDialogHandler;

import core.AppSession;

public class WebShopFragment extends WebPageFragment {
    private DialogFragment pendingDialog = null;

    /**
     * Set by loadProducts, and while set, further product links are ignored. It is cleared on a
     * failed fetch, on an empty purchase object and on every onResume, so product links work again
     * after returning from a purchase screen.
     */
    private boolean productsLoading = false;

    /**
     * Set when the user-select flow starts and cleared only by restartAppStart. While set, the
     * link is still consumed but no second dialog opens.
     */
    private boolean userSelectShown = false;
    private boolean reloadScheduled = false;
    private LinearLayout loadingBar = null;
    private boolean purchaseInProgress = false;
    private ShopEntry currentShop = null; // null if no shop loaded

    /**
     * Screens started through this launcher trigger a reload broadcast when they return, whatever
     * their result code.
     */
    private final ActivityResultLauncher<Intent> reloadLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> onReloadResult(result));

    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), (result) -> onPurchaseReturned(result));

    private void onPurchaseReturned(ActivityResult result) {
        purchaseInProgress = false;
    }

    private void onReloadResult(ActivityResult result) {
        // Sends the same broadcast as sendReloadBroadcast. It is skipped when the fragment is no
        // longer attached.
        Intent intent = new Intent("RELOAD_WEBSHOP");
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The bar is looked up in the view built by the superclass. hideLoadingBar and
        // showLoadingBar do nothing until this has run.
        loadingBar = root.findViewById(R.id.loading_products_bar);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a product fetch was still marked as loading and a shop is set, the page is loaded
        // again. The flag is cleared in every case so new product links are accepted.
        if (productsLoading) {
            if (currentShop != null) {
                loadPage();
            }
        }
        productsLoading = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Refreshes the session after a short delay, at most once at a time.
     */
    public void scheduleReload() {
        // A reload that is already pending absorbs further requests.
        if (reloadScheduled) {
            return;
        }
        reloadScheduled = true;
        // Runs after 500 ms on the main thread. Both callback outcomes clear reloadScheduled, so a
        // later request can schedule again.
        new Handler(Looper.getMainLooper()).postDelayed(this::refreshSession, 500);
    }

    private void refreshSession() {
        AppSession.getInstance().refreshSession(createSessionCallback());
    }

    private ActionCallback createSessionCallback() {
        return new ActionCallback() {
            @Override
            public void onSuccess() {
                reloadScheduled = false;
            }

            @Override
            public boolean onFailure(ApiResponse response) {
                reloadScheduled = false;
                return true;
            }
        };
    }

    // clears the loaded shop and reloads the web view
    public void resetShop() {
        // Clearing currentShop makes shouldOverrideUrl apply its own link rules again instead of
        // shouldInterceptUrl. Clearing startUrl and the path before loadPage drops the previous
        // shop's address.
        startUrl = null;
        currentShop = null;
        setUrlPath(null);
        super.webView.loadUrl("");
        super.loadPage();
    }

    public void loadShop(ShopEntry shop) {
        // A URL-type shop uses its resolved URL as startUrl with no path. A SHOP-type shop keeps
        // startUrl null and loads the path "/x/" plus its id, so id "42" gives "/x/42". Any other
        // type returns before anything changes, and the previous shop stays loaded.
        String shopUrl = null;
        if (shop.getType() == ShopEntry.Type.URL) {
            shopUrl = shop.getUrl();
            shopUrl = AppSession.getInstance().resolveShopUrl(shopUrl);
            setUrlPath(null);
        } else if (shop.getType() == ShopEntry.Type.SHOP) {
            setUrlPath("/x/" + shop.getId());
        } else {
            return; // don't load
        }

        // clear the current page before loading the shop
        super.webView.loadUrl("");
        this.currentShop = shop;
        startUrl = shopUrl;
        super.loadPage();
    }

    public ShopEntry getCurrentShop() {
        return currentShop;
    }

    public void showMainShop() {
        resetShop();
    }

    public void showExternalShop(ShopEntry shop) {
        loadShop(shop);
    }

    public ShopEntry getExternalShop() {
        // Returns the same shop as getCurrentShop, so null means the main shop is shown.
        return getCurrentShop();
    }

    /**
     * Handles a URL while a shop with its own URL is shown.
     * @param initialUrl
     * @param overrideUrls
     * @return true if the web view should not load the URL
     */
    public boolean shouldInterceptUrl(String initialUrl, ArrayList<String> overrideUrls) {
        String urlHost = getUrlHost(initialUrl);
        String urlPath = getUrlPath(initialUrl);
        // Only the last two labels of the shop's start host are compared, so subdomains of the
        // shop count as the shop.
        String shopHost = getHostLabel(startUrl);
        // The prefix is 12 characters long. The path "/shop/n-buy/123" yields the single product
        // id "123".
        if (urlPath.startsWith("/shop/n-buy/")) {
            String product = urlPath.substring(12);
            ArrayList<String> products = new ArrayList<>(Arrays.asList(product));
            loadProducts(products);
            return true;
        }
        if (openExternalLink(initialUrl, overrideUrls)) {
            return true;
        }
        // Other URLs stay in the web view only when their host ends with the shop's label. With
        // start host "a.b.c" the label is "b.c", so "x.b.c" loads and "x.d.e" is blocked.
        return !urlHost.endsWith(shopHost);
    }

    protected String getHostLabel(String url) {
        String host = getUrlHost(url);
        // keep only the last two labels of the host name
        int lastIndex = host.lastIndexOf('.');
        if (lastIndex > 0) {
            lastIndex = host.lastIndexOf('.', lastIndex-1);
            if (lastIndex != -1) {
                host = host.substring(lastIndex+1);
            }
        }
        return host;
    }


    /**
     * Returns "" when the URL can't be parsed or has no server part, such as mailto: links (for
     * which java.net.URI gives a null host).
     */
    protected String getUrlHost(String url) {
        try {
            URI uri = new URI(url);
            return uri.getHost() != null ? uri.getHost() : "";
        } catch (Exception e) {
            Log.e("WebShopFragment", "Error parsing URL ", e);
            return "";
        }
    }

    /**
     * Returns "" on a parse error or when there is no path, as for opaque URIs, so callers can use
     * startsWith without null checks.
     */
    protected String getUrlPath(String url) {
        try {
            URI uri = new URI(url);
            return uri.getPath() != null ? uri.getPath() : "";
        } catch (Exception e) {
            Log.e("WebShopFragment", "Error parsing URL ", e);
            return "";
        }
    }


    protected boolean openExternalLink(String url, List<String> overrideUrls) {
        if (!matchesExternalUrl(url, overrideUrls)) {
            return false;
        }
        // leave WebShop, and launch corresponding application
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        return true;
    }

    protected boolean matchesExternalUrl(String url, List<String> overrideUrls) {
        String host = getUrlHost(url);
        for (String overrideUrl : overrideUrls) {
            if (overrideUrl.startsWith("http://") || overrideUrl.startsWith("https://")) {
                // overrideUrl is intended to be full URL
                if (url.startsWith(overrideUrl)) {
                    return true;
                }
            } else {
                // overrideUrl is intended to be host name
                if (host.endsWith(overrideUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether a URL is handled by the app instead of the web view.
     *
     * @param urlAddress
     * @return true if the web view should not load the URL
     */
    @Override
    protected synchronized boolean shouldOverrideUrl(String urlAddress) {
        // A null or empty URL, or "about:blank", is left to the web view.
        if (urlAddress == null) {
            return false;
        }
        if (urlAddress.isEmpty()) {
            return false;
        }
        if (urlAddress.equals("about:blank")) {
            return false;
        }
        String[] urlParts = urlAddress.split("/");
        // URL-type shops use only the interception rules. The marker links below apply to the main
        // shop and SHOP-type shops.
        if ((currentShop != null) && (currentShop.getType() == ShopEntry.Type.URL)) {
            return shouldInterceptUrl(urlAddress, currentShop.getOverrideUrls());
        }

        // Markers are tested with contains in this order, so a URL holding several markers takes
        // the first branch that matches.
        if (urlAddress.contains("n-logout")) {
            logout();
            return true;
        } else if (urlAddress.contains("n-goto-userselect")) {
            if (!userSelectShown) {
                userSelectShown = true;
                showUserSelectDialog();
                return true;
            }
        } else if (urlAddress.contains("n-travelcard")) {
            openTravelcardList();
            return true;
        } else if (urlAddress.contains("n-phonenumber")) {
            openPhoneChange();
            return true;
        } else if (urlAddress.contains("n-sharecode")) {
            openShareable();
            return true;
        } else if (urlAddress.contains("shop") && urlAddress.contains("n-kutsubussi")) {
            ArrayList<String> shopIds = parseShopIds(urlParts);
            loadProducts(shopIds);
            return true;
        } else if (urlParts.length >= 9 && urlAddress.contains("shop") && urlAddress.contains("n-product")) {
            ArrayList<String> products = parseProductIds(urlParts);
            loadProducts(products);
            return true;
        } else if (urlAddress.contains("shop") && urlAddress.contains("n-buy")) {
            ArrayList<String> shopIds = parseShopIds(urlParts);
            loadProducts(shopIds);
            return true;
        } else {
            // A URL containing a path part equal to the fixed app host opens in an external
            // viewer. Every other URL loads in the web view.
            boolean openInBrowser = false;
            // links to the app host are opened outside the web view
            for (String part : urlParts) {
                if (part.equals("app.webshop.example")) {
                    openInBrowser = true;
                    break;
                }
            }
            if (!openInBrowser) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlAddress));
            startActivity(intent);
        }
        return true;
    }

    public void hideLoadingBar() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    public void showLoadingBar() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading bar while no ticket types are loaded
     */
    @Override
    public void onPageLoading() {
        // The bar stays visible until the session holds ticket types.
        if (AppSession.getInstance().getTicketTypes() == null) {
            showLoadingBar();
        } else {
            hideLoadingBar();
        }
    }

    protected synchronized void loadProducts(ArrayList<String> productIds) {
        // The synchronized method and the flag together let only one fetch start until the flag is
        // cleared.
        if (productsLoading) {
            return;
        }
        productsLoading = true;
        // When offline, a session refresh is scheduled, but the fetch below still runs.
        if (!AppSession.getInstance().isOnline()) {
            scheduleReload();
        }
        fetchProducts(productIds);
    }

    private void fetchProducts(ArrayList<String> products) {
        showLoadingBar();
        // use the shop id when an external shop is loaded
        String shopId = (getCurrentShop() != null && getCurrentShop().getType() == ShopEntry.Type.SHOP) ? getCurrentShop().getId() : null;
        AppSession.getInstance().getPreferences().fetchProducts(products, shopId, this::handleProductResponse);
    }

    private boolean handleProductResponse(PurchaseObject purchaseObject, ApiResponse response) {
        hideLoadingBar();
        // Status 1 goes to startPurchase with productsLoading still set. On failure the flag is
        // cleared here so the user can retry.
        if (response.getStatus() == 1) {
            startPurchase(purchaseObject);
        } else {
            sendReloadBroadcast();
            productsLoading = false;
            handleError(response);
        }
        return false;
    }

    public void handleError(ApiResponse response) {
        String errorMessage = "";
        ErrorParser.ErrorInfo errorInfo = response.getError();
        int errorCode = response.getErrorCode();
        // Code 1 shows the connection dialog only when the session is offline. Code 27 shows the
        // server's message only if it is non-empty. Code 5 goes only to ErrorDialogHandler. Any
        // other code goes to ErrorDialogHandler and may also show a text dialog.
        switch (errorCode) {
            case 1:
                Log.e("WebShopFragment", "No connection " + errorCode);
                showBadConnectionDialog();

                break;
            case 27:
                Log.e("WebShopFragment", "rejected with message");
                if (errorInfo.getMessage() != null && !"".equals(errorInfo.getMessage())) {
                    errorMessage = errorInfo.getMessage();
                    try {
                        // Failures such as a detached fragment, where getActivity returns null,
                        // are caught and logged.
                        AlertDialogs.showTextMessage(getActivity().getSupportFragmentManager(),
                                getString(R.string.not_buyable_now), errorMessage)
                                .setDismissListener(WebShopFragment::onRejectedDismissed);
                    } catch (Exception ex) {
                        Log.e("WebShopFragment", ex.getMessage());
                    }
                }
                break;
            case 5:
                ErrorDialogHandler.handleError(getActivity().getSupportFragmentManager(), getActivity(), response);
                break;
            default:
                Log.e("WebShopFragment", "Error code " + errorCode);
                try {
                    ErrorDialogHandler.handleError(getActivity().getSupportFragmentManager(), getActivity(), response);
                    errorMessage = ErrorDialogHandler.getErrorMessage(errorInfo, getActivity());
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        AlertDialogs.showTextMessage(getActivity().getSupportFragmentManager(),
                                getString(R.string.not_buyable_now), errorMessage)
                                .setDismissListener(WebShopFragment::onBuyableErrorDismissed);
                    }
                } catch (Exception ex) {
                    Log.e("WebShopFragment", ex.getMessage());
                }
                break;
        }
    }

    private static void onBuyableErrorDismissed(DialogInterface dialog) {}

    private static void onRejectedDismissed(DialogInterface dialog) {}

    protected void sendReloadBroadcast() {
        // asks the activity to reload the web shop
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent("RELOAD_WEBSHOP");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }


    @Override
    public void onLoginStateChanged(boolean loginResult) {
        super.onLoginStateChanged(loginResult);
    }

    /**
     * Launched only when AuthManager reports logged in. The link is consumed either way.
     */
    private void openTravelcardList() {
        if (AuthManager.getInstance()
                .isLoggedIn()) {
            // It is launched through reloadLauncher, so returning from the list triggers a shop
            // reload.
            Intent shopIntent = new Intent(getActivity(), TravelcardListActivity.class);
            shopIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            reloadLauncher.launch(shopIntent);
        }
    }

    private void openShareable() {
        // It is started directly rather than through reloadLauncher, so returning from it does not
        // reload the shop.
        Intent shopIntent = new Intent(getActivity(), ShareableActivity.class);
        shopIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(shopIntent);
    }

    /**
     * Launched only when the logged-in user has no phone numbers.
     */
    private void openPhoneChange() {
        if (AppSession.getInstance().getPreferences()
                .getConsumer().getPhoneNumbers().isEmpty()) {
            if (AuthManager.getInstance().isLoggedIn()) {
                Intent shopIntent = new Intent(getActivity(), PhoneChangeActivity.class);
                shopIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Like the travel card list, it reloads the shop when it returns.
                reloadLauncher.launch(shopIntent);
            }
        }
    }

    public ArrayList<String> parseProductIds(String[] urlParts) {
        // The ids are every other token of the eighth part. "11+2+12+1" gives 11 and 12. An odd
        // last token is dropped, so "11+2+12" gives only 11.
        String productPart = urlParts[7];
        ArrayList<String> productIds = new ArrayList<>();
        // the ids are every other '+'-separated token of the eighth path part
        String[] tokens = productPart.split("\\+");
        for (int i = 0; i < tokens.length - 1; i += 2) {
            productIds.add(tokens[i]);
        }
        return productIds;
    }

    public ArrayList<String> parseShopIds(String[] urlParts) {
        List<String> arr = new ArrayList<>();
        Collections.addAll(arr, urlParts);
        return new ArrayList<>(arr.subList(5, arr.size()));
    }

    public void startPurchase(PurchaseObject purchaseObject) {
        // A null or empty purchase triggers a reload, shows the not-buyable message and clears
        // productsLoading so other product links work again.
        if (purchaseObject == null || purchaseObject.getProducts().size() == 0) {
            // no products available
            sendReloadBroadcast();
            AlertDialogs.showMessage(getActivity().getSupportFragmentManager(), R.string.not_buyable_now, 0)
                    .setDismissListener(WebShopFragment::onNotBuyableDismissed);
            productsLoading = false;
            return;
        }
        ProductSelection selection = purchaseObject.getSelection();
        if (selection!=null) {
            JSONObject json = selection.toJson();
            if (json!=null) {
               // A non-buyable selection only triggers a reload broadcast, and the purchase screen
               // still opens below.
               if (!json.optBoolean("buyable",false)) {
                   sendReloadBroadcast();
               }
            }
        }
        Intent purchaseIntent = new Intent();
        purchaseIntent.setClass(getActivity(), PurchaseActivity.class);
        purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        purchaseIntent.putExtra("PURCHASEOBJECT", purchaseObject);
        // Logo and shop-id extras are added only when an external shop is loaded. The logo value
        // is prefixed with "product:".
        if(getCurrentShop() != null){
            if(selection.getLogo() != null) {
                purchaseIntent.putExtra("ExternalShopLogo", "product:"+selection.getLogo());
            }
            if (getCurrentShop().getType() == ShopEntry.Type.SHOP)  {
                purchaseIntent.putExtra("ExternalShopId", getCurrentShop().getId());
            }
        }

        // When logged in, later checks override earlier ones. A missing payment method selects the
        // payment screen, "VINKA" the travel order wizard and "SEMEL" the other wizard, so a type
        // code containing both ends at the second wizard. When logged out, only the two wizards
        // replace PurchaseActivity, and SELECTED_PRODUCTS is added only with them.
        if (AuthManager.getInstance().isLoggedIn()) {
            if(purchaseObject.getPaymentMethod()==null) {
                // no stored payment method
                purchaseIntent.setClass(getActivity(), SelectPaymentPrePurchaseActivity.class);
            }
            if(purchaseObject.getSelection().getTypeCode().contains("VINKA")){
                purchaseIntent.setClass(getActivity(), TravelOrderWizardActivity.class);
            }
            if(purchaseObject.getSelection().getTypeCode().contains("SEMEL")){
                purchaseIntent.setClass(getActivity(), FolixOrderWizardActivity.class);
            }
            purchaseIntent.putExtra("MessageText", purchaseObject.getSelection().getMessageText());
            purchaseIntent.putExtra("SELECTED_PRODUCTS", purchaseObject.getSelection());
        } else {
            ProductSelection selected = purchaseObject.getSelection();
            if (selected != null && selected.getTypeCode().contains("VINKA")) {
                purchaseIntent.setClass(getActivity(), TravelOrderWizardActivity.class);
                purchaseIntent.putExtra("SELECTED_PRODUCTS", purchaseObject.getSelection());
            }
            if (selected != null && selected.getTypeCode().contains("SEMEL")) {
                purchaseIntent.setClass(getActivity(), FolixOrderWizardActivity.class);
                purchaseIntent.putExtra("SELECTED_PRODUCTS", purchaseObject.getSelection());
            }
        }
        getActivity().startActivity(purchaseIntent);
    }

    private static void onNotBuyableDismissed(DialogInterface dialog) {}

    private void logout() {
        // After logout, the start activity opens at stage 13 with CLEAR_TASK, so the existing back
        // stack is removed.
        AppSession.getInstance().getPreferences().logout(this::startAppStartStage13);
    }

    private void showBadConnectionDialog() {
        if (!AppSession.getInstance().isOnline()) {
            try {
                AlertDialogs
                        .showMessage(getActivity().getSupportFragmentManager(), R.string.dlg_bad_connection_title,
                                R.string.dlg_bad_connection_message)
                        .setDismissListener(WebShopFragment::ignoreDialog);
            } catch (Exception e) {
                Log.e("WebShopFragment", e.getMessage());
            }
        }
    }

    private static void ignoreDialog(DialogInterface dialog) {}

    private void showUserSelectDialog() {
        // The select-user link was pressed; warn first if the user has valid tickets
        try {
            confirmWithValidTickets(this::onLogoutConfirmed);
        } catch (Exception e) {
            Log.e("WebShopFragment", "Exception " + e.getMessage());
        }
    }

    /**
     * Only the positive button logs out, and restartAppStart then clears userSelectShown.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppSession.getInstance().getPreferences().logout(this::restartAppStart);
        }
    }

    private boolean restartAppStart() {
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        userSelectShown = false;
        return true;
    }

    private boolean startAppStartStage13() {
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 13);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return true;
    }

    private void confirmWithValidTickets(DialogInterface.OnClickListener listener) {
        // With valid tickets, a confirm dialog passes the user's button to the listener. Without
        // them, the listener runs at once as if the positive button was pressed, with a null
        // dialog.
        boolean replaced = false;
        if (AppSession.getInstance().getPreferences().hasValidTickets()) {
            replaced = true;
            AlertDialogs.showConfirmDialog(getActivity().getSupportFragmentManager(),
                    R.string.you_have_valid_tickets_title, R.string.you_have_valid_tickets_message,
                    (dialog, which) -> invokeAndDismiss(listener, dialog, which));
        }

        if (!replaced) {
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private static void invokeAndDismiss(DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
        // The listener receives null instead of the dialog, so it must rely on which alone. The
        // dialog is dismissed after the listener runs.
        listener.onClick(null, which);
        dialog.dismiss();
    }

}
