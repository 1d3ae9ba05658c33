/*
 * Runs one timeout Runnable on a main-thread Handler: it is armed before the first load, re-armed
 * at every page start, and cancelled when a page finishes or the activity is destroyed. The
 * progress card stays up and the web view stays hidden until a page finishes. If the timeout fires
 * first, showTimeout stops loading and adds the timeout page. The activity never sets a result, so
 * closing it always ends with the default result.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.ActivityProcessingPaymentBinding;
import app.ui.binding.CancelPaymentTimeoutBinding;

import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * The payment provider's page of a purchase ("PAYMENT_URL"). While the page loads, the progress
 * card shows with its cancel button; a page that has not finished after TIMEOUT_MILLIS gives way
 * to the timeout page. Going back or cancelling closes the screen; the caller then asks the
 * payment status.
 */
public class ProcessingPaymentActivity extends AppCompatActivity {

    /**
     * Measured from the latest page start; e.g. a redirect at 20 s moves the deadline from 30 s to
     * 50 s.
     */
    private static final long TIMEOUT_MILLIS = 30000;

    private ActivityProcessingPaymentBinding binding;
    private WebView webView;
    /**
     * Uses the main looper, so showTimeout changes views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly what postDelayed queued.
     */
    private final Runnable timeout = this::showTimeout;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityProcessingPaymentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        binding.appbar.toolbarTitle.setText(R.string.payment_title);
        binding.progressText.setText(R.string.payment_page_loading);
        binding.cancelPayment.setOnClickListener(v -> finish());
        // The web view stays hidden behind the progress card until a page finishes.
        binding.webContainer.setVisibility(View.GONE);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Removing before posting keeps at most one pending timeout as pages redirect.
                handler.removeCallbacks(timeout);
                handler.postDelayed(timeout, TIMEOUT_MILLIS);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                handler.removeCallbacks(timeout);
                binding.progressLayout.setVisibility(View.GONE);
                binding.webContainer.setVisibility(View.VISIBLE);
            }
        });
        binding.webContainer.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Armed before loadUrl so the wait before the first onPageStarted is also limited.
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
        webView.loadUrl(getIntent().getStringExtra("PAYMENT_URL"));
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timeout so showTimeout cannot run on a destroyed activity's views.
        handler.removeCallbacks(timeout);
        super.onDestroy();
    }

    /**
     * The page did not finish: it stops loading and the timeout page takes the progress card's place.
     */
    private void showTimeout() {
        webView.stopLoading();
        binding.progressLayout.setVisibility(View.GONE);
        // Inflated with attach true, so the timeout page is added to the screen's root layout next
        // to the web container.
        CancelPaymentTimeoutBinding timeoutPage = CancelPaymentTimeoutBinding.inflate(getLayoutInflater(),
                binding.getRoot(), true);
        timeoutPage.timeoutTitle.setText(R.string.payment_timeout_title);
        timeoutPage.timeoutText.setText(R.string.payment_timeout_message);
        timeoutPage.cancelButton.setOnClickListener(v -> finish());
    }
}
