/*
 * Base activity that sets up a WebView (JavaScript, DOM storage, cookies, geolocation, a custom
 * user agent) and switches between it and an error text view as pages load and fail. onPageStarted
 * shows a progress indicator and resets loadSucceeded. A main-page error clears that flag, shows
 * the error view and schedules retryRunnable. onPageFinished calls onContentLoaded and shows the
 * web view only if no error was recorded. A retry calls reload on the WebView, which runs the same
 * cycle again. onDestroy removes any pending retry and clears all cookies.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.binding.AddCreditCardBinding;

import java.util.HashMap;

import net.milafen.oulunjoukkoliikenne.R;

import core.AppSession;
import milafen.AppInfo;

import util.LocaleContextWrapper;
import util.StatusBarHelper;
import util.WebProgressHelper;

/**
 * Base for screens that show one web page. Subclasses load a page with loadUrl and implement
 * onContentLoaded. A failed page load shows error text and is retried every 5 seconds until it
 * succeeds or the screen is closed.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebViewActivity extends AppCompatActivity
{
    /**
     * Set to the failing URL on a main-page error. reloadPage only checks it for null, because
     * WebView.reload reloads the view's current page rather than this URL.
     */
    private String pendingUrl;
    /**
     * Starts true and is set back to true by each onPageStarted, so an earlier failure does not
     * keep a later successful load hidden.
     */
    private boolean loadSucceeded = true;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private final Runnable retryRunnable = () -> WebViewActivity.this.retryLoad();
    /**
     * On any broadcast it receives, puts the page-error string into the error view, if that view
     * exists.
     */
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (binding.webErrorView != null)
                binding.webErrorView.setText(R.string.web_page_error);
        }
    };

    private String getAppVersion ()
    {
        return ("3.3.0");
    }

    private void showWebView()
    {
        this.binding.webErrorView.setVisibility(View.GONE);
        this.binding.webView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onPageFinished for every finished load, failed ones included, before the choice
     * between error view and web view is made.
     */
    abstract public void onContentLoaded();

    private void reloadPage()
    {
        if (this.pendingUrl != null)
            this.binding.webView.reload ();
    }

    /**
     * Returns early when the binding has no web view. Otherwise the reload is run on the UI
     * thread, where WebView calls must be made.
     */
    private void retryLoad()
    {
        if (this.binding.webView == null)
            return;

        WebViewActivity.this.runOnUiThread(() -> WebViewActivity.this.reloadPage());
    }

    private void showErrorView()
    {
        this.binding.webView.setVisibility(View.GONE);
        this.binding.webErrorView.setVisibility(View.VISIBLE);
    }

    private WebProgressHelper progressHelper = null;
    private AddCreditCardBinding binding;

    @Override
    protected void attachBaseContext (Context newBase)
    {
        super.attachBaseContext (LocaleContextWrapper.wrap (newBase));
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "Deprecation"})
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        this.binding = AddCreditCardBinding.inflate (this.getLayoutInflater ());
        View layout_view = binding.getRoot ();
        setContentView (layout_view);

        StatusBarHelper.setStatusBarColor (this, R.color.statusBarColor);
        this.progressHelper = new WebProgressHelper(this.getApplicationContext(), this.binding.progressImage);

        this.binding.webView.setWebViewClient (new WebViewClient()
        {
            @Override
            public void onPageFinished (WebView view, final String url)
            {
                // onPageFinished fires for failed loads too, which is why the web view is shown
                // only while loadSucceeded is still true.
                WebViewActivity.this.onContentLoaded();

                WebViewActivity.this.progressHelper.hide();

                if (WebViewActivity.this.loadSucceeded)
                    WebViewActivity.this.showWebView();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                WebViewActivity.this.progressHelper.show();
                WebViewActivity.this.loadSucceeded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl)
            {
                // Only errors for the page the view is showing count. Failures of images, scripts
                // or other subresources leave the page visible and schedule no retry.
                if (failingUrl.equals(view.getUrl())) {
                    WebViewActivity.this.loadSucceeded = false;
                    WebViewActivity.this.showErrorView();

                    WebViewActivity.this.pendingUrl = failingUrl;
                    WebViewActivity.this.retryHandler.postDelayed (retryRunnable, 5000);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {

                // Newer error callback, used from API 23 on. It filters on the main-page URL and
                // forwards to the four-argument overload above, so both paths share the same retry
                // handling.
                if (request.getUrl().toString().equals (view.getUrl()))
                    this.onReceivedError(view, error.getErrorCode(),
                            error.getDescription().toString(),
                            request.getUrl().toString());
            }
        });

        // Produces "CityTransit/<app version> (Android/<Android version>)". loadUrl builds the
        // same string for its request header.
        String user_agent = String.format("%s/%s (Android/%s)", "CityTransit",
                this.getAppVersion(), AppInfo.androidVersion);
        this.binding.webView.getSettings ().setUserAgentString (user_agent);
        this.binding.webView.getSettings ().setJavaScriptEnabled (true);
        this.binding.webView.getSettings ().setSupportZoom (false);
        this.binding.webView.getSettings ().setDatabaseEnabled (true);
        this.binding.webView.getSettings ().setDomStorageEnabled (true);
        this.binding.webView.getSettings ().setLoadWithOverviewMode (true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // Compatibility mode lets an HTTPS page load some HTTP subresources. The setting
            // exists only from Lollipop on, hence the version check.
            this.binding.webView.getSettings ().setMixedContentMode (WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.binding.webView.getSettings().setSupportMultipleWindows(false);
        this.binding.webView.getSettings().setBuiltInZoomControls(false);
        this.binding.webView.clearFocus();
        this.binding.webView.setFocusable(true);
        this.binding.webView.setFocusableInTouchMode(true);
        this.binding.webView.setWillNotCacheDrawing(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, third-party cookies are off by default for each WebView, so they
            // are enabled here for this view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.binding.webView, true);
            CookieManager.getInstance().setAcceptCookie(true);
        }
        this.binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.binding.webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback)
            {
                // Grants geolocation to any origin that asks, without retaining the grant (third
                // argument false), so later requests prompt this callback again.
                callback.invoke(origin, true, false);
            }
        });

        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N)
        {
            // Runs only on API 24 and below: sets the drawing cache flag, stores geolocation data
            // under the app's files directory, and requests initial focus.
            this.binding.webView.setAlwaysDrawnWithCacheEnabled(true);
            this.binding.webView.getSettings().setGeolocationDatabasePath(this.getFilesDir().getPath());
            this.binding.webView.requestFocus(View.FOCUS_DOWN);
        }
    }

    @Override
    protected void onDestroy ()
    {
        LocalBroadcastManager.getInstance (AppSession.getInstance().getContext()).unregisterReceiver (this.errorReceiver);
        // A retry still pending after a failed load would reload the closed screen's page.
        this.retryHandler.removeCallbacks (this.retryRunnable);
        // CookieManager is process-wide, so this clears cookies for every WebView in the app, not
        // just this screen's.
        this.clearCookies (this);
        super.onDestroy ();
    }

    /**
     * On API 22 and later, removeAllCookies runs asynchronously with no callback and flush then
     * writes the store. Older versions go through CookieSyncManager instead.
     */
    @SuppressWarnings("deprecation")
    public void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Sends the user agent as an explicit header on this first request. Later requests from the
     * page use the same string, which onCreate put in the WebView settings.
     */
    public void loadUrl (String url)
    {
        HashMap <String,String> headers = new HashMap<> ();
        String user_agent = String.format("%s/%s (Android/%s)", "CityTransit",
                this.getAppVersion (), AppInfo.androidVersion);
        headers.put ("User-Agent", user_agent);
        this.binding.webView.loadUrl (url, headers);
    }
}
