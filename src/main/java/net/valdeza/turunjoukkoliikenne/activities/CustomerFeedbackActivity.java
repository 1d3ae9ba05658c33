/*
 * Chooses at start between a web form and the app's own form, both put into the same container,
 * which each show method empties first. The tabs are hidden here. showForm and showWebForm are
 * protected so a subclass can switch between the two. The own form's send builds one text message
 * from the topic, the text and an optional reply address and posts it with the transaction id,
 * showing a loading dialog until the answer arrives; success shows a message and closes on its
 * dismissal.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import net.milafen.oulunjoukkoliikenne.R;

import app.ticket.dialog.AlertDialogs;
import app.ticket.dialog.LoadingDialogFactory;
import app.ui.binding.CustomerFeedbackBinding;
import app.ui.binding.FragmentAppCustomerFeedbackBinding;

import core.AppSession;

import model.ApiResponse;

import util.ErrorDialogHandler;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * Feedback on a purchase ("id" = the transaction id). With "ext_url" the feedback is the shop's
 * external form, shown as a web page; otherwise the app's own form is sent to the server.
 */
public class CustomerFeedbackActivity extends AppCompatActivity {

    /**
     * Protected so the tabbed subclass can use pageTabs and container.
     */
    protected CustomerFeedbackBinding binding;
    private DialogFragment loadingDialog = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CustomerFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        binding.appBar.toolbarTitle.setText(R.string.feedback_title);
        binding.pageTabs.setVisibility(View.GONE);

        String url = getIntent().getStringExtra("ext_url");
        // An empty ext_url counts as missing and gives the app's own form.
        if (url != null && !url.isEmpty()) {
            showWebForm(url);
        } else {
            showForm();
        }
    }

    /**
     * The app's own form: a topic, an optional reply address and the text.
     */
    protected void showForm() {
        // Emptying the container first keeps only one form in it when the tabs switch back and
        // forth.
        binding.container.removeAllViews();
        FragmentAppCustomerFeedbackBinding form = FragmentAppCustomerFeedbackBinding.inflate(getLayoutInflater(), binding.container, true);
        form.textView.setText(R.string.feedback_title);
        form.categoryTitle.setText(R.string.feedback_category_title);
        ArrayAdapter<CharSequence> categories = ArrayAdapter.createFromResource(this,
                R.array.feedback_categories, android.R.layout.simple_spinner_item);
        categories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        form.categorySpinner.setAdapter(categories);
        form.emailInput.setHint(getString(R.string.feedback_email_hint));
        form.feedbackInput.setHint(R.string.feedback_text_hint);
        form.cancelButton.setOnClickListener(v -> finish());
        form.okButton.setOnClickListener(v -> send(form));
    }

    protected void showWebForm(String url) {
        binding.container.removeAllViews();
        WebView webView = new WebView(this);
        // With a WebViewClient set, links followed in the form load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        binding.container.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    /**
     * The topic and the reply address go to the server at the start of the message.
     */
    private void send(FragmentAppCustomerFeedbackBinding form) {
        // Surrounding whitespace is trimmed; text that is empty after trimming stops the send and
        // shows an error on the field.
        String text = form.feedbackInput.getText() != null ? form.feedbackInput.getText().toString().trim() : "";
        if (text.isEmpty()) {
            form.feedbackInput.setError(getString(R.string.feedback_empty));
            return;
        }
        // Example: topic "Tickets", text "Late bus" and a reply address give "Tickets: Late bus"
        // followed by a new line and the address.
        String message = form.categorySpinner.getSelectedItem() + ": " + text;
        String email = form.emailInput.getEditText() != null ? form.emailInput.getEditText().getText().toString().trim() : "";
        if (!email.isEmpty()) {
            message = message + "\n" + email;
        }
        // A missing id is sent as an empty string.
        String transactionId = getIntent().getStringExtra("id");
        loadingDialog = LoadingDialogFactory.show(getSupportFragmentManager());
        AppSession.getInstance().getPreferences().sendFeedback(transactionId != null ? transactionId : "",
                message, 0, this::onFeedbackSent);
    }

    private boolean onFeedbackSent(ApiResponse response) {
        // The dialog is dismissed first, for failure and success alike.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (!response.isSuccess()) {
            ErrorDialogHandler.show(getSupportFragmentManager(), this, response);
            return false;
        }
        // The activity closes only when the user dismisses the confirmation; on failure it stays
        // open so the text can be sent again.
        AlertDialogs.showMessage(getSupportFragmentManager(), 0, R.string.feedback_sent)
                .setDismissListener(dialog -> finish());
        return true;
    }
}
