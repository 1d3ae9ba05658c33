/*
 * Shows a web page in a WebView and moves it between loading, loaded, failed and timed-out states.
 * The page is either a fixed target URL or an address built from a command and a session URL
 * template, with placeholders for location, shop and login. onStart allows loading, and
 * onVisibilityChanged, update or retryLoad then lead through startLoadPage and navigateToMainUrl
 * to loadUrl, which installs a new PageLoadClient. That client's callbacks set loadState, poll
 * progress to stop stalled loads, switch between the web view and an offline view with a retry
 * button, and tell the listener. A local "RELOAD_USER" broadcast resets the state so the next
 * start loads the page again with login.
 */
package app.journey;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import tracking.LocationProvider;
import clock.ServerClock;

import java.util.ArrayList;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.WebShopBinding;

import app.ticket.dialog.DialogHelper;

import theme.DarkModeSupport;

import milafen.AppInfo;
import core.AppSession;

import config.FeatureFlags;

import startup.AppInitializer;

/**
 * Fragment around a single WebView; subclasses can catch link clicks by overriding
 * shouldOverrideUrl, and they can read targetUrl and LOADSTATE_COMPLETED.
 */
public class WebExternalPageFragment extends BaseFragment {

    private static final String TAG = "WebExternalPageFragment";
    /**
     * Tag of the fragment that gets the device clock check in onStart and the date settings
     * dialog.
     */
    private static final String WEBTICKETFRAGMENTTAG = "ExtHtmlTicket";
    /**
     * Filled with app name, app version and Android version to give the WebView's whole user agent
     * string.
     */
    private static final String USERAGENT = "%s/%s (Android/%s)";

    /**
     * Values of loadState. startLoadPage navigates only from NONE or FAILED, while LOADING and
     * COMPLETED keep onVisibilityChanged from starting a new load.
     */
    private static final int LOADSTATE_FAILED = -1;
    private static final int LOADSTATE_TIMEOUT = 0;
    private static final int LOADSTATE_NONE = 1;
    private static final int LOADSTATE_LOADING = 2;
    protected static final int LOADSTATE_COMPLETED = 3;

    /**
     * Static, so one value is shared by every instance. loadUrl clears it before each load, and
     * when it is true, onPageFinished reports the load as failed.
     */
    public static boolean loadCancelled = false;

    private int loadState;
    protected String targetUrl;
    /**
     * Command placed in the URL template by buildUrl; it is used only when targetUrl is null.
     */
    private String command;
    /**
     * Appended as it is to the end of the built URL, after all placeholders are filled.
     */
    private String commandParams;
    /**
     * First finished URL that was neither about:blank nor a redirect. handleBackPressed stops
     * going back at it, and it is one of the two origins allowed geolocation.
     */
    private String initialUrl;
    private boolean progressShown;
    /**
     * "NO_LOGIN" means the next command URL must carry the login section. After each finished page
     * it holds the session user id, and buildUrl then reloads the current page instead of building
     * a new address.
     */
    private String loginState;
    /**
     * True between onStart and onStop, and also set by retryLoad and onReady. It gates
     * startLoadPage and the progress watch, and onPageStarted stops any load that begins while it
     * is false.
     */
    private boolean allowLoad;
    /**
     * When true, errors whose URL is not the view's current URL are only passed to super, so a
     * failing sub-resource does not replace the page with the error view.
     */
    private boolean strictErrorCheck;

    /**
     * Whether buildUrl fills the {login} placeholder; when false the placeholder is removed. Set
     * from the "set_user_login" argument.
     */
    protected boolean setUserLogin;

    private LoadStateListener listener;
    /**
     * The client of the current load. A new one replaces it in loadUrl and setupWebView, and an
     * older client's pending progress check then ends because it no longer matches this field.
     */
    private PageLoadClient pageLoadClient;

    /**
     * WebView client that turns page callbacks into loadState changes, watches load progress with
     * a timer on the main thread, and shows the loaded or error view.
     */
    protected class PageLoadClient extends WebViewClient {

        private Handler mProgressHandler = null;
        private Runnable mProgressCheck = null;
        private boolean checkingProgress = false;
        private int mLastProgress = 0;
        private long mLoadStartTime = 0;
        /**
         * Set when shouldOverrideUrlLoading runs. The next onPageStarted or onPageFinished clears
         * it, and onPageFinished then returns before judging the load.
         */
        private boolean redirecting = false;

        /**
         * Restarts the progress timer for a new page. Any check still pending is cancelled first
         * so that two polling chains never run for one client, and the first check runs 10 ms
         * later.
         */
        private void startProgressWatch() {
            if (!allowLoad)
                return;
            if (mProgressHandler != null)
                mProgressHandler.removeCallbacks(mProgressCheck);
            // Uptime is used as the time base, so changes to the device's wall clock do not
            // shorten or lengthen the time limit.
            mLoadStartTime = SystemClock.uptimeMillis();
            mLastProgress = 0;
            checkingProgress = false;
            mProgressHandler = new Handler(Looper.getMainLooper());
            mProgressCheck = createProgressTask();
            mProgressHandler.postDelayed(mProgressCheck, 10);
        }

        private Runnable createProgressTask() {
            return () -> checkProgress();
        }

        /**
         * Polls WebView progress while loadState is LOADING and checks it again every 250 ms while
         * progress holds or rises. The time limit is measured from the start of the load, not from
         * the last change. Example: a load started at uptime 1,000,000 ms that is still under 100
         * at 1,080,001 ms is stopped, even if it kept rising.
         */
        private void checkProgress() {
            // Guards against re-entry, so one check never overlaps another on the same client, and
            // ends the polling of a client that a newer one has replaced.
            if (checkingProgress || pageLoadClient != this)
                return;
            // Polling simply ends once the state leaves LOADING, because no further check is
            // posted.
            checkingProgress = true;
            if (loadState == LOADSTATE_LOADING && binding.webView != null) {
                int pr = binding.webView.getProgress();
                Log.d(TAG, "Loading from " + getTagOrEmpty() + " @ " + pr);
                if (mLastProgress <= pr) {
                    // 80000 ms after startProgressWatch the load counts as timed out.
                    if (SystemClock.uptimeMillis() > mLoadStartTime + 80000) {
                        Log.e(TAG, "followupPageLoadingProgress : no progress within one minute. Stop loading of page.");
                        loadState = LOADSTATE_TIMEOUT;
                        mLoadStartTime = 0;
                        mLastProgress = 0;
                        // Fragment-wide flag: onPageFinished then reports failure, and the next
                        // loadUrl opens on the error view.
                        progressStalled = true;
                        Log.e(TAG, "Stop loading @ " + pr);
                        binding.webView.stopLoading();
                    } else {
                        mLastProgress = pr;
                        // At 100 the page is done and polling stops; onPageFinished also removes
                        // any pending check.
                        if (mProgressHandler != null && pr < 100) {
                            mProgressHandler.postDelayed(mProgressCheck, 250);
                        }
                        progressStalled = false;
                    }
                } else {
                    // Progress fell below the last reading, e.g. 90 then 10. The lower value
                    // becomes the new baseline, the time limit is not tested, and the next check
                    // runs after 500 ms.
                    mLastProgress = pr;
                    if (mProgressHandler != null && pr < 100) {
                        mProgressHandler.postDelayed(mProgressCheck, 500);
                    }
                    progressStalled = false;
                }
            }
            // Cleared so that the next posted check is not taken for a re-entry.
            checkingProgress = false;
        }

        /**
         * Settles the load once the page finishes. The spinner and polling always stop, while
         * about:blank and finishes after a redirect return early without telling the listener.
         * Otherwise the load counts as completed only if it was not cancelled, the view still
         * exists, no error or timeout was recorded and progress did not stall.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoadingIndicator();
            if (mProgressHandler != null && mProgressCheck != null) {
                mProgressHandler.removeCallbacks(mProgressCheck);
            }
            // A blank page counts as failed, but no error view is shown and the listener is not
            // called.
            if (url.equals("about:blank")) {
                loadState = LOADSTATE_FAILED;
                return;
            }

            if (redirecting) {
                redirecting = false;
                return;
            }

            // Only the first real page is kept, so later navigations do not move the stop point
            // for the back button.
            if (initialUrl == null)
                initialUrl = url;

            if (!loadCancelled) {
                if (binding.webView != null &&
                        loadState != LOADSTATE_TIMEOUT &&
                        loadState != LOADSTATE_FAILED &&
                        !progressStalled) {
                    loadState = LOADSTATE_COMPLETED;
                    showLoadedState();
                } else {
                    // Reached after onReceivedError has set FAILED or checkProgress has set
                    // TIMEOUT, so a partial page is hidden behind the offline view.
                    loadState = LOADSTATE_FAILED;
                    Log.e(TAG, "page load failed. the net missing...");
                    showErrorState(null);
                }
            } else {
                Log.e(TAG, "page load cancelled.");
                loadState = LOADSTATE_FAILED;
                showErrorState(null);
            }
            super.onPageFinished(view, url);

            // The listener only ever gets COMPLETED or FAILED from here.
            if (listener != null)
                listener.onLoadStateChanged(loadState);

            // Replacing "NO_LOGIN" with the user id means the login URL is not sent again until
            // retryLoad or onReady resets it.
            loginState = AppSession.getInstance().getUserId();
            view.invalidate();
        }

        /**
         * Marks the state as LOADING and restarts the progress timer. While loading is not
         * allowed, the load is stopped, and startProgressWatch returns at once, so no polling
         * starts.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted " + fragmentTag + " " + url);
            if (!allowLoad) {
                view.stopLoading();
            }

            showLoadingIndicator();
            // A page that starts after a redirect drops the pending check; startProgressWatch
            // below then times the load again from now.
            if (redirecting) {
                redirecting = false;
                if (mProgressHandler != null && mProgressCheck != null) {
                    mProgressHandler.removeCallbacks(mProgressCheck);
                }
            }
            loadState = LOADSTATE_LOADING;
            super.onPageStarted(view, url, favicon);
            startProgressWatch();
        }

        /**
         * Central error path that the three other error callbacks also use. It stops polling,
         * hides the spinner, and, unless the error is filtered out, records FAILED and shows the
         * offline view with the code and description.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e(TAG, "onReceivedError " + fragmentTag + " load failed. errorCode = " + errorCode + " description " + description);
            if (mProgressHandler != null && mProgressCheck != null) {
                mProgressHandler.removeCallbacks(mProgressCheck);
            }
            hideLoadingIndicator();

            // In strict mode an error for any URL other than the one shown changes no state,
            // though polling and the spinner have already been stopped above.
            if (strictErrorCheck && !failingUrl.equals(view.getUrl()))
                super.onReceivedError(view, errorCode, description, failingUrl);
            else {
                // Codes in ignoredErrorCodes reach only super and leave the page as it is.
                for (Integer code : ignoredErrorCodes) {
                    if (errorCode == code) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        return;
                    }
                }
                Log.e(TAG, "ERROR : " + errorCode + " " + description);
                // A timed-out load keeps TIMEOUT instead of FAILED. After a cancel the state is
                // left as it is, but the error view is still shown.
                if (!loadCancelled) {
                    if (loadState != LOADSTATE_TIMEOUT) {
                        loadState = LOADSTATE_FAILED;
                        Log.e(TAG, "page load failed.");
                    } else
                        Log.e(TAG, "page load failed. the net missing...");
                }

                // Example: an HTTP 404 routed from onReceivedHttpError shows the failure text
                // followed by "(404 Not Found)".
                showErrorState(errorCode + " " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * Newer error callback. In strict mode only errors for the URL being shown, other than
         * about:blank, are passed on; otherwise every error is passed on, and the legacy path then
         * skips its own URL test because strictErrorCheck is false.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (strictErrorCheck) {
                Log.d(TAG, "Error code : " + error.getErrorCode() + " description: " + error.getDescription().toString());
                Log.d(TAG, " url is : " + request.getUrl() + " view url was : " + view.getUrl());
                if (request.getUrl().toString().equals(view.getUrl()) && !view.getUrl().equals("about:blank"))
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            } else
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            super.onReceivedError(view, request, error);
        }

        /**
         * HTTP errors use the same path, with the status code as the error code and the reason
         * phrase as the description, so a status can also be listed in ignoredErrorCodes.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            if (strictErrorCheck) {
                Log.d(TAG, "ERROR: in url " + request.getUrl());
                if (request.getUrl().toString().equals(view.getUrl()))
                    onReceivedError(view, response.getStatusCode(), response.getReasonPhrase(), request.getUrl().toString());
            } else
                onReceivedError(view, response.getStatusCode(), response.getReasonPhrase(), request.getUrl().toString());
            super.onReceivedHttpError(view, request, response);
        }

        /**
         * Sent down the legacy error path with the primary SSL error code, the text "SSL ERROR"
         * and an empty failing URL.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            onReceivedError(view, error.getPrimaryError(), "SSL ERROR", "");
        }

        /**
         * Recovers from a dead renderer by putting a new WebView in place of the old one.
         * Returning true tells the system the crash was handled, so the app process is not killed.
         * The page is not loaded again here.
         */
        @Override
        public boolean onRenderProcessGone(WebView view,
                                           RenderProcessGoneDetail detail) {
            // didCrash exists only from API 26; before that both cases fall through to the log
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!detail.didCrash()) {
                    // Renderer was killed because the system ran out of memory.
                    Log.e(TAG, "System killed the WebView rendering process " +
                            "to reclaim memory. Recreating...");
                }
            }

            Log.e(TAG, "The WebView rendering process crashed!");
            try {
                if (binding.webView != null) {
                    // The dead web view is taken out of its parent and destroyed, and a new one is
                    // put in its place.
                    ViewGroup parent = (ViewGroup) binding.webView.getParent();
                    ViewGroup.LayoutParams lp = binding.webView.getLayoutParams();
                    // The index is kept so the new view takes the same position among its
                    // siblings.
                    int index = parent.indexOfChild(binding.webView);
                    parent.removeView(binding.webView);
                    binding.webView.destroy();
                    CustomWebView webView = new CustomWebView(parent.getContext(), null);
                    // The same id lets WebShopBinding.bind find the new view, and rebinding makes
                    // binding.webView point to it.
                    webView.setId(R.id.webView);
                    parent.addView(webView, index);
                    binding = WebShopBinding.bind(binding.getRoot());
                    binding.webView.setLayoutParams(lp);
                    // Installs the settings and a new PageLoadClient, so this client's pending
                    // progress checks stop.
                    setupWebView(binding.webView);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in recreating webview", e);
            }
            // Returning true reports the crash as handled so the app keeps running
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.d(TAG, "shouldOverrideUrlLoading:" + url);
            redirecting = true;
            if (!request.isRedirect()) {
                String[] urlSegments = url.split("/");
                return shouldOverrideUrl(urlSegments);
            } else {
                return false;
            }
        }

        /**
         * Older callback with no redirect information, so every URL goes to shouldOverrideUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.d(TAG, "deprecated shouldOverrideUrlLoading:" + url);
            String[] urlSegments = url.split("/");
            redirecting = true;
            return shouldOverrideUrl(urlSegments);
        }
    }

    /**
     * Receives the outcome of each finished load and each onResume of the fragment.
     */
    public interface LoadStateListener {

        /**
         * state is LOADSTATE_COMPLETED or LOADSTATE_FAILED.
         */
        void onLoadStateChanged(int state);

        void onResumed();
    }

    /**
     * Replaced by onRenderProcessGone, so views must be read through it each time and not cached.
     */
    private WebShopBinding binding;

    /**
     * From the "hide_progress" argument; when true the spinner is never made visible.
     */
    private boolean hideProgress;

    /**
     * getTag() taken in onCreateView, or "" if the fragment has no tag.
     */
    private String fragmentTag;
    /**
     * Largest allowed gap between server time and device time, in seconds; 0 turns the check off.
     */
    private int timeSyncLimit;

    /**
     * Set by checkProgress after a timeout, and cleared again as soon as progress is seen.
     */
    private boolean progressStalled;

    /**
     * When true, buildUrl sends "0.0" for both coordinates.
     */
    private boolean skipLocation;

    /**
     * Set for the length of retryLoad so that a nested call returns at once.
     */
    private boolean resetting;

    /**
     * Error codes that onReceivedError passes to super without showing the error view.
     */
    private final ArrayList<Integer> ignoredErrorCodes = new ArrayList<>();


    /**
     * Loading starts blocked until onStart, and login is added to command URLs unless the
     * arguments say otherwise.
     */
    public WebExternalPageFragment() {
        progressStalled = false;
        resetting = false;
        strictErrorCheck = true;
        skipLocation = false;
        loginState = "";
        fragmentTag = "";
        progressShown = false;
        loadState = LOADSTATE_NONE;
        targetUrl = null;
        allowLoad = false;
        hideProgress = false;
        setUserLogin = true;
        timeSyncLimit = 0;
    }

    private String getTagOrEmpty() { return getTag() != null ? getTag() : ""; }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only the ticket fragment with a positive limit is checked. The server clock and the device
     * clock are compared in either direction. Example: with a limit of 60 the threshold is 60,000
     * ms, and a server 90 s ahead or behind opens the dialog.
     */
    private void checkTimeSync() {
        if (fragmentTag.equals(WEBTICKETFRAGMENTTAG) && timeSyncLimit > 0) {
            long ticket = ServerClock.getInstance().now();
            long current = System.currentTimeMillis(); // DEVICE
            if (ticket > current) {
                if ((ticket - current) > timeSyncLimit * 1000) {
                    showDateSettingsDialog();
                }
            } else if ((current - ticket) > timeSyncLimit * 1000) {
                showDateSettingsDialog();
            }
        }
    }

    /**
     * Acts only while the offline view is up, swapping it back for the WebView.
     */
    private void showWebView() {
        if (progressShown) {
            if (binding.offlineView != null)
                binding.offlineView.setVisibility(View.GONE);
            if (binding.webView != null)
                binding.webView.setVisibility(View.VISIBLE);
            progressShown = false;
        }
    }

    private void onRetryClick(View view) { retryLoad(); }

    /**
     * Looks up the ticket fragment in the activity's fragment manager; the dialog appears only if
     * it is found. Any exception, such as a missing activity, is swallowed.
     */
    private void showDateSettingsDialog() {
        try {
            final Fragment ticketFragment = getActivity().getSupportFragmentManager().findFragmentByTag(WEBTICKETFRAGMENTTAG);
            if (ticketFragment != null) {
                DialogHelper.showTimeSettingsDialog(getActivity().getSupportFragmentManager(), (dialog, which) -> onDateDialogResult(ticketFragment, dialog, which));
            }
        } catch (Exception e) {
            // The dialog is optional; failures are ignored
        }
    }

    /**
     * The positive button opens the system date settings. Any other button removes the ticket
     * fragment, capping its lifecycle at STARTED first, and then finishes the activity.
     */
    private void onDateDialogResult(final Fragment ticketFragment, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().setMaxLifecycle(ticketFragment, Lifecycle.State.STARTED)
                    .remove(ticketFragment).commit();
            dialog.dismiss();
            getActivity().finish();
        }
    }

    /**
     * From onPageFinished this runs only with COMPLETED; any other state shows the offline view.
     */
    private void showLoadedState() {
        if (loadState == LOADSTATE_COMPLETED) {
            if (binding.offlineView != null && binding.webView != null) {
                binding.offlineView.setVisibility(View.GONE);
                progressShown = false;
                binding.webView.setVisibility(View.VISIBLE);
            }
        } else if (binding.offlineView != null && binding.webView != null) {
            binding.webView.setVisibility(View.GONE);
            binding.offlineView.setVisibility(View.VISIBLE);
            progressShown = true;
        }
    }

    /**
     * Synchronized with update, so two navigations from this fragment do not interleave. Loads
     * only when a view exists, loading is allowed and the state is NONE or FAILED.
     */
    private synchronized void startLoadPage() {
        Log.d(TAG, "startLoadPage " + fragmentTag);
        if (binding.webView == null) {
            Log.e(TAG, "Cannot load page. WebView missing...");
            return;
        }

        if (!allowLoad) {
            Log.e(TAG, "Not allowed to load page...");
            return;
        }

        // A page loaded before login ("NO_LOGIN") is treated as not loaded, so it is built again
        // with the login section. A load that is running or timed out is left alone.
        if (loadState != LOADSTATE_LOADING && loadState != LOADSTATE_TIMEOUT && setUserLogin) {
            // If login state change from NO_LOGIN to what-ever, load command again
            if (loginState.equals("NO_LOGIN"))
                loadState = LOADSTATE_NONE;
        }
        // TIMEOUT and COMPLETED do not load again here; retryLoad resets the state to NONE first.
        if (loadState == LOADSTATE_NONE || loadState == LOADSTATE_FAILED) {
            navigateToMainUrl();
        }
    }

    /**
     * Builds the views, sets up the WebView, registers for "RELOAD_USER" on the session context
     * (undone in onDestroy) and picks a background image or color by feature flag. No page is
     * loaded here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (getTag() != null)
            fragmentTag = getTag();
        Log.d(TAG, "onCreateView creating view " + fragmentTag);

        binding = WebShopBinding.inflate(inflater, container, false);
        final View view = binding.getRoot();
        // Init retry button
        binding.noNetworkRetryButton.setOnClickListener(this::onRetryClick);

        // binding must already be assigned, because setupWebView reads binding.webView for several
        // settings.
        setupWebView(binding.webView);

        LocalBroadcastManager.getInstance(AppSession.getInstance().getContext())
                .registerReceiver(reloadReceiver, new IntentFilter("RELOAD_USER"));
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            if (FeatureFlags.getInstance().isEnabled("USE_WEB_BG_IMAGE")) {
                binding.container.
                        setBackground(ContextCompat.getDrawable(activity, R.drawable.common_app_background));
            } else {
                binding.container.setBackgroundColor(
                        ContextCompat.getColor(activity, R.color.app_back_color));
            }
        }

        return view;
    }

    /**
     * Configures a WebView and installs a new PageLoadClient. It runs at view creation and again
     * for the view made after a renderer crash.
     */
    @SuppressLint({"SetJavaScriptEnabled", "Deprecation"})
    private void setupWebView(CustomWebView webView) {
        // The default user agent is replaced entirely, as in "Metro-App/3.3.0 (Android/x)" with x
        // taken from AppInfo.androidVersion.
        String userAgent = String.format(USERAGENT, "Metro-App", getAppVersion(), AppInfo.androidVersion);
        Log.d(TAG, "User agent of webView: " + webView.getSettings().getUserAgentString());
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.clearFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setAlwaysDrawnWithCacheEnabled(true);

        // Forced dark rendering needs both the app's dark mode and API 29 or later, and the
        // WebView must report support for it.
        if (DarkModeSupport.isEnabled() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                WebSettingsCompat.setForceDark(binding.webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        }

        // Up to API 24 the geolocation database is kept in the app's files directory, which needs
        // an attached activity.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            binding.webView.setAlwaysDrawnWithCacheEnabled(true);
            binding.webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        }
        // Allows mixed content in compatibility mode and accepts cookies, third-party cookies
        // included.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptThirdPartyCookies(webView, true);
            cm.setAcceptCookie(true);
        }
        // Geolocation is granted only to origins matching targetUrl or initialUrl, and the grant
        // is not retained.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, isPageOrigin(origin), false);
            }
        });
        pageLoadClient = new PageLoadClient();
        webView.setWebViewClient(pageLoadClient);
        // Software rendering only on API 21 devices that match the model check.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && Build.MODEL.toLowerCase().contains("nexus"))
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * Becoming visible starts a load unless one is running or has completed.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        Log.d(TAG, "setActive " + fragmentTag);

        if (visible && (loadState != LOADSTATE_LOADING && loadState != LOADSTATE_COMPLETED))
            startLoadPage();
    }

    /**
     * Builds the page address from the session template by filling in the command, coordinates,
     * shop and login. Each placeholder is replaced only at its first occurrence. Example:
     * ".../{command}/{login}" with command "tickets", user "u1" and digest "d1" becomes
     * ".../tickets/login/u1/d1". Returns "" after starting a reload instead.
     */
    public String buildUrl(String command) {
        StringBuilder urlBuilder = new StringBuilder(AppSession.getInstance().getUrlTemplate());
        replacePlaceholder(urlBuilder, "{command}", command);

        final String longitude;
        final String latitude;
        LocationProvider locationProvider;
        HashMap<String, String> coordinates;
        // The provider and its coordinates are read inside the condition. An empty map, a missing
        // provider or skipLocation gives "0.0" for both.
        if (!skipLocation && (locationProvider = LocationProvider.getInstance()) != null
                && !(coordinates = locationProvider.getLocation()).isEmpty()) {
            longitude = coordinates.get("LONGITUDE");
            latitude = coordinates.get("LATITUDE");
        } else {
            longitude = "0.0";
            latitude = "0.0";
        }

        replacePlaceholder(urlBuilder, "{latitude}", latitude);
        replacePlaceholder(urlBuilder, "{longitude}", longitude);
        String shopId = AppSession.getInstance().getShopId();
        // An empty shop id runs the app initializer once and reads the id again, if an activity is
        // attached.
        if (shopId.isEmpty()) {
            if (getActivity() != null) {
                Log.e(TAG, "init Acme. ShopId missing");
                AppInitializer.initialize(getActivity());
                shopId = AppSession.getInstance().getShopId();
            } else {
                Log.e(TAG, "Activity missing cannot do init Acme. ShopId missing");
            }
        }

        replacePlaceholder(urlBuilder, "{shop}", shopId);

        String userId = AppSession.getInstance().getUserId();
        String userDigest = AppSession.getInstance().getUserDigest();

        String loginSection = null;
        if (setUserLogin) {
            // A view that already shows a real page and is logged in is reloaded instead of being
            // sent the login URL again. A blank view, a view with no URL or the "NO_LOGIN" state
            // gets the login section.
            if (binding.webView.getUrl() != null && !loginState.equals("NO_LOGIN")) {
                if (binding.webView.getUrl().isEmpty() || binding.webView.getUrl().equals("about:blank")) {
                    loginSection = "login/" + userId + "/" + userDigest;
                } else {
                    binding.webView.reload();
                    // The empty result tells loadCommand not to start a second load.
                    return "";
                }
            } else {
                loginSection = "login/" + userId + "/" + userDigest;
            }
        }

        // With setUserLogin false, loginSection is null and the placeholder is removed.
        replacePlaceholder(urlBuilder, "{login}", loginSection);
        if (commandParams != null)
            urlBuilder.append(commandParams);

        return urlBuilder.toString();
    }

    private static String getAppVersion() {
        return "3.3.0";
    }

    /**
     * Allows geolocation for the page's own origin, taken from targetUrl or the first loaded page.
     */
    private boolean isPageOrigin(String origin) {
        if (origin == null)
            return false;
        Uri originUri = Uri.parse(origin);
        return hasSameOrigin(originUri, targetUrl) || hasSameOrigin(originUri, initialUrl);
    }

    private static boolean hasSameOrigin(Uri origin, String url) {
        if (url == null || url.isEmpty())
            return false;
        Uri uri = Uri.parse(url);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(uri.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(uri.getHost())
                && origin.getPort() == uri.getPort();
    }

    /**
     * Replaces the first occurrence of item, or deletes it when value is null; a missing item
     * leaves the builder unchanged. Example: "x/{login}" with null gives "x/".
     */
    private static void replacePlaceholder(StringBuilder builder, String item, String value) {
        int startIndex = builder.indexOf(item);
        if (startIndex >= 0) {
            int endIndex = startIndex + item.length();
            if (value != null) {
                builder.replace(startIndex, endIndex, value);
            } else
                builder.delete(startIndex, endIndex);
        }
    }

    /*
     *  To perform javascript functions for additional control over loaded web page
     */
    public void callJavaScript(String call) {
        // Wrapping the call in try/catch makes a script exception log to the page console instead
        // of failing silently.
        String javaScript = String.format("javascript:try{%s}catch(error){console.error(error.message);}",
                call);
        Log.i(TAG, "callJavaScript: call=" + javaScript);
        binding.webView.loadUrl(javaScript);
    }

    /**
     * From API 22 the newer cookie methods are used and flushed to storage; older versions go
     * through CookieSyncManager, which is the only use of context.
     */
    public void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Use callback method of LOLLIPOP_MR1
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // Use deprecated methods
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public void clearHistory() {
        if (binding.webView != null)
            binding.webView.clearHistory();
    }

    /**
     * Returns whichever view is current; after a renderer crash this is a new object.
     */
    public CustomWebView getWebView() { return binding.webView; }

    /**
     * Hook for subclasses: returning true stops the WebView from loading the URL. params is the
     * URL split on "/".
     */
    protected boolean shouldOverrideUrl(String[] params) {
        return false;
    }

    public void hideLoadingIndicator() {
        if (binding.progressSpinner != null)
            binding.progressSpinner.getRoot().setVisibility(View.GONE);
    }

    /**
     * Loads markup with "localhost" as the base URL, so relative links resolve against it.
     */
    public void loadHtml(String data) {
        binding.webView.loadDataWithBaseURL("localhost", data, "text/html", "UTF-8", null);
    }

    /**
     * Full reset and reload: cookies, history and cache are cleared, and the state is set so the
     * next address is built again with the login section.
     */
    public void retryLoad() {
        if (resetting)
            return;
        resetting = true;
        allowLoad = true;
        loadState = LOADSTATE_NONE;
        loginState = "NO_LOGIN";
        clearCookies(getContext());
        clearHistory();
        if (binding.webView != null)
            binding.webView.clearCache(true);
        startLoadPage();
        resetting = false;
    }

    /**
     * Subclasses can turn the strict filter of sub-resource errors back on.
     */
    protected void enableStrictErrorCheck() {
        strictErrorCheck = true;
    }

    /**
     * Navigates back in the web view unless it already shows the first loaded page.
     * @return true if the back navigation was handled
     */
    @Override
    public boolean handleBackPressed() {
        boolean back = false;
        if (binding.webView != null && initialUrl != null) {
            back = !initialUrl.equals(binding.webView.getUrl()) && binding.webView.canGoBack();
            if (back) {
                binding.webView.goBack();
            }
        }
        return back;
    }

    /**
     * Navigates at once, skipping the allowLoad and state checks of startLoadPage.
     */
    @Override
    public synchronized void update() {
        navigateToMainUrl();
    }

    /**
     * targetUrl wins over command. A command page's address is built again on every load, so it
     * carries the current login.
     */
    private void navigateToMainUrl() {
        if (targetUrl != null)
            loadUrl(targetUrl);
        else if (command != null) {
            Log.d(TAG, "navigateToMainUrl, command :" + command);
            loadCommand(command);
        }
    }

    /**
     * Shows the spinner unless the "hide_progress" argument turned it off.
     */
    public void showLoadingIndicator() {
        if (!hideProgress && binding.progressSpinner != null)
            binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Reads the load target and options from the arguments. The optional flags override the
     * constructor defaults only when their key is present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + fragmentTag);
        if (getArguments() != null) {
            targetUrl = getArguments().getString("target_url");
            command = getArguments().getString("command");
            commandParams = getArguments().getString("command_params");
            if (getArguments().containsKey("skip_location")) {
                skipLocation = getArguments().getBoolean("skip_location");
            }
            if (getArguments().containsKey("set_user_login")) {
                setUserLogin = getArguments().getBoolean("set_user_login");
            }
            if (getArguments().containsKey("hide_progress")) {
                hideProgress = getArguments().getBoolean("hide_progress");
            }
            if (getArguments().containsKey("time_sync_limit")) {
                timeSyncLimit = getArguments().getInt("time_sync_limit");
            }
        }
    }

    /**
     * Allows loading and resumes the WebView. The clock check runs here, but the page load itself
     * waits for onVisibilityChanged or update.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart " + fragmentTag);
        super.onStart();
        allowLoad = true;
        if (binding.webView != null) {
            binding.webView.onResume();
            checkTimeSync();
        }
    }

    /**
     * Blocks new loads and pauses the WebView while the fragment is not visible.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop " + fragmentTag);
        allowLoad = false;
        if (binding.webView != null) {
            binding.webView.onPause();
        }
        super.onStop();
    }

    /**
     * Releases the WebView and the broadcast receivers.
     */
    @Override
    public void onDestroy() {
        listener = null;
        if (binding.webView != null) {
            binding.webView.setOnScrollChangedCallback(null);
            // With the field cleared, any progress check still posted finds it does not match and
            // returns.
            pageLoadClient = null;
            binding.webView.setWebViewClient(null);
            binding.webView.destroy();
        }
        LocalBroadcastManager.getInstance(AppSession.getInstance().getContext()).unregisterReceiver(userDataReceiver);
        LocalBroadcastManager.getInstance(AppSession.getInstance().getContext()).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause " + fragmentTag);
        super.onPause();
    }

    /**
     * The WebView is resumed here as well as in onStart, and the listener is told after it.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume " + fragmentTag);
        super.onResume();
        if (binding.webView != null)
            binding.webView.onResume();
        if (listener != null)
            listener.onResumed();
    }

    /**
     * The load state is stored in the same bundle as the WebView's own saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mLoadState", loadState);
        binding.webView.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Without a saved bundle (a first creation) there is no WebView state to restore, and
        // the current loadState is kept.
        if (savedInstanceState != null) {
            binding.webView.restoreState(savedInstanceState);
            loadState = savedInstanceState.getInt("mLoadState");
        }
    }

    public void setListener(LoadStateListener listener) {
        this.listener = listener;
    }

    /**
     * Only resets the error text to the plain failure message.
     */
    private final BroadcastReceiver userDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            showConnectionError(null);
        }
    };

    /**
     * "RELOAD_USER" marks the page for a fresh load with login.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReady();
        }
    };

    /**
     * Shows the offline view with an error text. While it is already showing, the first message is
     * kept and later errors change nothing.
     */
    private void showErrorState(String message) {
        if (progressShown)
            return;

        showConnectionError(message);

        if (binding.webView != null)
            binding.webView.setVisibility(View.GONE);
        if (binding.offlineView != null)
            binding.offlineView.setVisibility(View.VISIBLE);
        progressShown = true;
    }

    /**
     * A null or empty message gives only the plain failure text.
     */
    private void showConnectionError(String message) {
        if (binding.offlineView != null && binding.offlineViewErrorText != null) {
            String errorMessage = getString(R.string.webview_connection_failure_text);
            if (message != null && !message.isEmpty())
                errorMessage += " (" + message + ")";
            binding.offlineViewErrorText.setText(errorMessage);
        }
    }

    /**
     * Does not load the page; it resets the state so the next startLoadPage builds the address
     * again with login.
     */
    @Override
    public void onReady() {
        if (binding.webView != null) {
            Log.d(TAG, "RELOAD USERDATA - do not load page yet for tag: " + fragmentTag);
            loadState = LOADSTATE_NONE;
            loginState = "NO_LOGIN";
            allowLoad = true;
            showConnectionError(null);
        } else
            Log.e(TAG, "cannot reload as webview is null");
    }

    /**
     * An empty address from buildUrl means a reload is already running, so nothing more is loaded.
     */
    private void loadCommand(String command) {
        String url = buildUrl(command);
        if (!url.isEmpty()) {
            loadUrl(url);
        }
    }

    /**
     * Starts a load with a new chrome client and a new PageLoadClient, which resets the redirect
     * flag and ends the previous client's polling. Does nothing for an empty URL or a missing
     * view.
     */
    private void loadUrl(String url) {
        Log.d(TAG, "loadUrl for tag: " + fragmentTag);
        if (binding.webView != null && url.length() > 0) {
            // After a timeout the offline view stays up until this load finishes successfully.
            if (progressStalled) {
                showErrorState(null);
            } else {
                showWebView();
            }

            HashMap<String, String> extraHeaders = new HashMap<>();
            loadState = LOADSTATE_LOADING;

            showLoadingIndicator();

            Log.d(TAG, "/" + command + " loadUrl: " + url);
            loadCancelled = false;
            binding.webView.setBackgroundColor(Color.TRANSPARENT);

            showConnectionError(null);

            // Grant geolocation to the page
            binding.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    callback.invoke(origin, isPageOrigin(origin), false);
                }
            });
            pageLoadClient = new PageLoadClient();
            binding.webView.setWebViewClient(pageLoadClient);
            binding.webView.loadUrl(url, extraHeaders);
        }
    }

}
