/*
 * Builds the page address from the API base URL and the file id, then loads it into a WebView
 * created in code. The print button prints that same WebView through the system print service.
 * Without the FILE_ID extra nothing is loaded, and the view stays empty.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import net.milafen.oulunjoukkoliikenne.R;

import api.ApiClient;

import app.ui.binding.ConsumerGetFileBinding;

import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * Shows one of the user's files from the server, such as a receipt, as a web page. Extras:
 * "FILE_ID" ("receipt:<id>" is the page <api_url>/page/receipt/<id>), "WEB_FRAG_TAG_ID" (names the
 * print job) and "SHOW_PRINT_BUTTON".
 */
public class ConsumerGetFileWebViewActivity extends AppCompatActivity {

    private ConsumerGetFileBinding binding;
    private WebView webView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ConsumerGetFileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);

        webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        binding.container.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        boolean showPrint = getIntent().getBooleanExtra("SHOW_PRINT_BUTTON", false);
        binding.printButton.setVisibility(showPrint ? View.VISIBLE : View.GONE);
        binding.printButton.setOnClickListener(this::onPrintClick);
        binding.backButton.setOnClickListener(v -> onBackPressed());

        String fileId = getIntent().getStringExtra("FILE_ID");
        if (fileId != null) {
            // replaceFirst turns only the first colon into a slash, so any further colons in the
            // id stay in the path as they are.
            webView.loadUrl(ApiClient.getInstance().getConfig().getApiUrl() + "/page/" + fileId.replaceFirst(":", "/"));
        }
    }

    private void onPrintClick(View view) {
        String jobName = getIntent().getStringExtra("WEB_FRAG_TAG_ID");
        if (jobName == null) {
            jobName = getString(R.string.app_name);
        }
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // getSystemService can return null when there is no print service; the click then does
        // nothing.
        if (printManager != null) {
            printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), null);
        }
    }
}
