/*
 * Manages a WebView page's address, its loading state and its error and scroll reporting. onCreate
 * reads the arguments, onCreateView sets up the WebView and resets loadStarted, and onStart or a
 * visibility change calls loadPage, which resolves the address through getPageUrl and buildUrl.
 * PageClient's callbacks drive the spinner and the loadFailed flag, which showError sets and
 * reload reads to choose between reloading and starting over. Subclasses hook in through
 * onPageLoading, shouldOverrideUrl and startUrl.
 */
package app.journey;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;

import app.ui.binding.WebShopBinding;

import core.AppSession;

/**
 * A web page in a WebView. It loads the "target_url" argument, else startUrl, else the page
 * built from the session's URL template with the "command" argument (plus "command_params"), the
 * shop id and, with "set_user_login" (default true), the login part. A url path set with
 * setUrlPath is appended. The page loads when the fragment starts.
 */
public class WebPageFragment extends BaseFragment {

    /**
     * Told when a page load ends, with the WebView's progress.
     */
    public interface ProgressCallback {
        void onLoadFinished(int progress);

        void onLoadFailed(int progress);
    }

    /**
     * Told when the page is scrolled to its end and when it is scrolled away from it.
     */
    public interface ScrollListener {
        void onScrolledToEnd(int scrollY);

        void onScrolledAway(int scrollY);
    }

    /** Loaded instead of the command page when set. */
    protected String startUrl = null;
    protected CustomWebView webView = null;

    private WebShopBinding binding;
    private String targetUrl = null;
    private String command = null;
    private String commandParams = null;
    private String urlPath = null;
    /**
     * Protected so that AboutFragment can set it; only buildUrl reads it.
     */
    protected boolean setUserLogin = true;

    /** True once a load was started; reset() clears it so the next start loads again. */
    private boolean loadStarted = false;
    /**
     * Set by showError for a main-frame error and cleared at each page start.
     */
    private boolean loadFailed = false;
    /**
     * Remembers which side of the page end the last scroll was on, so each listener method fires
     * once per crossing.
     */
    private boolean atEnd = false;

    private ProgressCallback progressCallback = null;
    private ScrollListener scrollListener = null;

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared here because onPageStarted comes before the errors of the same load;
            // onPageFinished then reports whatever this load set.
            loadFailed = false;
            binding.progressSpinner.getRoot().setVisibility(View.VISIBLE);
            onPageLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            binding.progressSpinner.getRoot().setVisibility(View.GONE);
            // The spinner is hidden even when nobody listens for the result.
            if (progressCallback == null) {
                return;
            }
            if (loadFailed) {
                progressCallback.onLoadFailed(view.getProgress());
            } else {
                progressCallback.onLoadFinished(view.getProgress());
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // errors of images and scripts leave the page as it is
            if (request.isForMainFrame()) {
                showError(error.getErrorCode() + " " + error.getDescription());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true cancels the navigation in the WebView.
            return shouldOverrideUrl(request.getUrl().toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            targetUrl = args.getString("target_url");
            command = args.getString("command");
            commandParams = args.getString("command_params");
            // Without arguments the field keeps its value, which is true unless it was set before
            // onCreate.
            setUserLogin = args.getBoolean("set_user_login", true);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WebShopBinding.inflate(inflater, container, false);
        webView = binding.webView;
        binding.loadingProductsBar.loadingLayout.setVisibility(View.GONE);
        binding.progressSpinner.getRoot().setVisibility(View.GONE);
        // JavaScript and DOM storage are both on, so pages can run scripts and keep local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PageClient());
        webView.setOnScrollChangedCallback(this::onWebViewScrolled);
        binding.noNetworkRetryButton.setOnClickListener(v -> reload());
        // A recreated view holds an empty WebView, so this makes the next onStart load the page
        // again.
        loadStarted = false;
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!loadStarted) {
            loadPage();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The callback is detached before destroy and the field is nulled, so later calls such
            // as loadPage or reload return without touching a destroyed view.
            webView.setOnScrollChangedCallback(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Called when a page starts loading.
     */
    public void onPageLoading() {
    }

    /**
     * Called when the user logs in or out.
     */
    public void onLoginStateChanged(boolean loggedIn) {
    }

    /**
     * @return true when the URL was handled here and the WebView must not load it
     */
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    public void setUrlPath(String path) {
        urlPath = path;
    }

    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    public void setPageListener(ProgressCallback callback) {
        setProgressCallback(callback);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Loads the page's address in the WebView, once the view exists.
     */
    public void loadPage() {
        if (webView == null) {
            return;
        }
        String url = getPageUrl();
        // With no target url, start url or command, nothing loads, and loadStarted stays false so
        // a later start tries again.
        if (url == null || url.isEmpty()) {
            return;
        }
        loadStarted = true;
        binding.offlineView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Loads the current page again, or the page's address when none is shown.
     */
    public void reload() {
        if (webView == null) {
            return;
        }
        String current = webView.getUrl();
        // After a failed load, or with no real page shown, the address is loaded afresh; otherwise
        // the page now shown, which may be a link followed from the start page, is reloaded.
        if (current == null || current.isEmpty() || current.equals("about:blank") || loadFailed) {
            loadPage();
        } else {
            webView.reload();
        }
    }

    @Override
    public void refresh() {
        reload();
    }

    /**
     * Forgets the loaded page, so the next load builds the address again.
     */
    public void reset() {
        // The WebView keeps showing the old page until something calls loadPage.
        loadStarted = false;
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Clears the page history and goes back to the page's address.
     */
    public void resetNavigation() {
        if (webView == null) {
            return;
        }
        // History is cleared before the load, so back navigation cannot return to the pages
        // visited before.
        webView.clearHistory();
        loadPage();
    }

    @Override
    public boolean handleBackPressed() {
        // acts as back navigation inside the page
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible && !loadStarted) {
            loadPage();
        }
    }

    private String getPageUrl() {
        String url;
        // Precedence is the target url, then startUrl, then the command page; urlPath goes after
        // whichever wins, e.g. a command page ending in "help" with urlPath "#top" ends in
        // "help#top".
        if (targetUrl != null) {
            url = targetUrl;
        } else if (startUrl != null) {
            url = startUrl;
        } else if (command != null) {
            url = buildUrl(command);
        } else {
            return null;
        }
        if (urlPath != null) {
            url = url + urlPath;
        }
        return url;
    }

    private String buildUrl(String command) {
        AppSession session = AppSession.getInstance();
        String url = session.getUrlTemplate();
        url = url.replace("{command}", command);
        url = url.replace("{shop}", session.getShopId());
        // Coordinates always go in as "0.0".
        url = url.replace("{latitude}", "0.0").replace("{longitude}", "0.0");
        if (setUserLogin && session.getUserId() != null && !session.getUserId().isEmpty()) {
            // When logged in, {login} becomes "login/<user id>/<digest>"; otherwise "{login}/" is
            // removed first so that no empty path segment remains, e.g. "{login}/{command}" with
            // command "help" becomes "help".
            url = url.replace("{login}", "login/" + session.getUserId() + "/" + session.getUserDigest());
        } else {
            url = url.replace("{login}/", "").replace("{login}", "");
        }
        // commandParams are appended as given after the filled template, with no separator added.
        if (commandParams != null) {
            url = url + commandParams;
        }
        return url;
    }

    private void showError(String message) {
        loadFailed = true;
        // WebView callbacks can still arrive when no binding is held; then only the flag is set.
        if (binding == null) {
            return;
        }
        String text = getString(R.string.webview_connection_failure_text);
        if (message != null && !message.isEmpty()) {
            text += " (" + message + ")";
        }
        binding.offlineViewErrorText.setText(text);
        binding.offlineView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void onWebViewScrolled(int left, int top, int oldLeft, int oldTop) {
        if (scrollListener == null || webView == null) {
            return;
        }
        // getContentHeight is in CSS pixels, so it is scaled by density to match scroll offsets:
        // content 1000 at density 2.5 gives 2500, and with a view 800 high the end is reached at
        // top 1699.
        int pageHeight = (int) Math.floor(webView.getContentHeight() * webView.getResources().getDisplayMetrics().density);
        // The one-pixel slack absorbs the rounding of the scaled height.
        boolean end = top + webView.getHeight() >= pageHeight - 1;
        if (end && !atEnd) {
            atEnd = true;
            scrollListener.onScrolledToEnd(top);
        } else if (!end && atEnd) {
            atEnd = false;
            scrollListener.onScrolledAway(top);
        }
    }
}
