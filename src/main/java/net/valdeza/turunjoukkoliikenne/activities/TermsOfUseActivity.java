/*
 * Shows the terms of use in a web page fragment, with an agree checkbox and OK and Cancel buttons
 * that finish with RESULT_OK or RESULT_CANCELED. The fragment is a TermsLinkClient asked for the
 * "license" command in the current language. Its scroll listener records whether the user is at
 * the end and checks the agree box there. onStart then lays out the controls by connectivity:
 * offline, OK is disabled and the box and text are hidden; online, the text, Cancel and OK are
 * hidden and the box stays checked but disabled.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.binding.TermsBinding;

import net.milafen.oulunjoukkoliikenne.R;

import core.AppSession;

import util.LanguageUtils;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

import app.journey.WebPageFragment;

public class TermsOfUseActivity extends AppCompatActivity {

    /**
     * True only while the web page is scrolled to its end; it gates whether the checkbox can
     * enable OK.
     */
    private boolean hasScrolledToEnd = false;

    private TermsBinding binding;

    private void onAgreeCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Away from the end, checkbox changes leave OK as it is.
        if (hasScrolledToEnd) {
            binding.btnOk
                    .setEnabled(
                            isChecked);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    WebPageFragment.ScrollListener createScrollListener() {
        // At the end, the flag is set before setChecked(true). If the box was unchecked, the
        // change listener then sees the flag and enables OK.
        return new WebPageFragment.ScrollListener() {
            @Override
            public void onScrolledToEnd(int scrollY) {
                binding.cbAgree.setVisibility(View.VISIBLE);
                hasScrolledToEnd = true;
                binding.cbAgree.setEnabled(false);
                binding.cbAgree.setChecked(true);
            }

            @Override
            public void onScrolledAway(int scrollY) {
                // Leaving the end clears the flag but keeps the box checked and OK enabled.
                hasScrolledToEnd = false;
                binding.cbAgree.setEnabled(false);
            }
        };
    }

    public void onCancelClick(View v) {
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TermsBinding.inflate(getLayoutInflater());
        setContentView(
                binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);

        binding.termsText
                .setText(
                        getString(R.string.accept_terms_of_use));
        binding.cbAgree.setEnabled(false);

        binding.cbAgree
                .setOnCheckedChangeListener(
                        this::onAgreeCheckedChanged);

        String language =
                AppSession.getInstance().getCurrentLanguage();
        boolean ru = language.equals("ru");
        // Russian gets a different checkbox label.
        if (ru) {
            binding.cbAgree.setText(
                    R.string.loan_cb_agree);
        }

        // The fragment is asked for the "license" page in the current language, with
        // set_user_login off.
        TermsLinkClient frag = new TermsLinkClient();
        Bundle bundle = new Bundle();
        bundle.putString("command", "license");
        bundle.putString("command_params", LanguageUtils.getLanguage());
        bundle.putBoolean("set_user_login", false);

        frag.setArguments(bundle);
        frag.setScrollListener(createScrollListener());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.container,
                        frag, "termsActivity")
                .commit();
    }

    public void onOkClick(View v) {
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        AppSession session = AppSession.getInstance();
        if (!session.isOnline()) {
            // Offline, acceptance is blocked: OK is disabled and the box and prompt are hidden.
            binding.btnOk.setEnabled(false);
            binding.cbAgree.setVisibility(View.GONE);
            binding.termsText.setVisibility(View.GONE);
        } else {
            binding.termsText.setVisibility(View.GONE);
            binding.btnCancel.setVisibility(View.GONE);
            // Online, the box is checked and disabled; if the flag is still false, the change
            // listener leaves OK untouched.
            binding.cbAgree.setChecked(true);
            binding.cbAgree.setEnabled(false);
            binding.btnOk.setVisibility(View.GONE);
        }
    }

    public static class TermsLinkClient extends WebPageFragment {
        @Override
        public boolean shouldOverrideUrl(String url) {
            // URLs containing the checked domain open in an external browser, and returning true
            // stops the web view from loading them; every other URL returns false and is left to
            // the fragment.
            if (url != null
                    && url.contains("hsl.fi")) {
                Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW);
                launchBrowserIntent.setData(Uri.parse(url));
                startActivity(launchBrowserIntent);
                return true;
            }

            return false;
        }
    }
}
