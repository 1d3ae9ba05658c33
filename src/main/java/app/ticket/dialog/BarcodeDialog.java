/*
 * Shows a full-screen dialog with a ticket's title and barcode image, and keeps it in step with
 * the activity-scoped TransactionsViewModel response data. show() puts the ticket and JSON payload
 * into the arguments and adds the fragment. onCreate reads them back, and onCreateDialog builds
 * the window, BarcodeSession and observer before the first bind. Each response update runs
 * refreshTicket, which takes the profile ticket with the same id and then rebinds it, or dismisses
 * when it is no longer valid at server time. On dismissal the dismiss listener runs first, then
 * the close listener with BUTTON_NEGATIVE.
 */
package app.ticket.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import model.ApiResponse;
import model.CacheRule;
import model.ProfileInfo;

import clock.ServerClock;

import net.valdeza.turunjoukkoliikenne.activities.ui.TransactionsViewModel;

import app.ui.binding.BarcodeDialogBinding;

import androidx.core.text.HtmlCompat;

import imaging.QrImageLoader;

import barcode.BarcodeSession;
import barcode.SessionTracker;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeDialog extends DialogFragment {
    private BarcodeSession barcodeSession = null;
    private BarcodeDialogBinding binding;
    private Dialog dialog;
    private FragmentActivity activity;
    private CacheRule ticket;
    private JSONObject payload;

    private TransactionsViewModel viewModel = null;

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnClickListener closeListener;

    /**
     * Created through show(), which puts the ticket and payload in the arguments and sets the close
     * listener; the system re-creates it with this constructor after the app's process was ended.
     */
    public BarcodeDialog() {
    }

    /**
     * The payload is stored as its JSON text and parsed again in onCreate. The activity and close
     * listener are set on fields, not in the arguments, so a re-created dialog has neither until
     * onCreateDialog fetches the activity again.
     */
    public static BarcodeDialog show(FragmentActivity ctx, FragmentManager mgr, CacheRule cacheRule, JSONObject payload, DialogInterface.OnClickListener onClickListener) {
        BarcodeDialog barcodeDialog = new BarcodeDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ticket", cacheRule);
        arguments.putString("payload", payload.toString());
        barcodeDialog.setArguments(arguments);
        barcodeDialog.activity = ctx;
        barcodeDialog.closeListener = onClickListener;

        try {
            // A failing commit is only logged; the caller still gets the instance, which may then
            // never be shown.
            mgr.beginTransaction().add(barcodeDialog, "BarcodeDialog").commit();
        } catch (Exception ex) {
            Log.e("BarcodeDialog", "Exception", ex);
        }

        return barcodeDialog;
    }

    private void bindTicket() {
        // Without a ticket no view is touched and no barcode load starts.
        if (ticket == null) return;
        String title = ticket.getTitle();
        // The title is read as HTML, so markup in it shows as styled text rather than as tags.
        binding.title.setText(HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        //loads the barcode image
        loadQrCode(payload,ticket,99);
    }

    private void onProductsUpdated(ApiResponse response) {
        try {
            refreshTicket();
        } catch (Exception e) {
            Log.e("BarcodeDialog", "Exception in updating Products", e);
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void refreshTicket() {
        // This is the latest value held by the shared LiveData; the update passed to
        // onProductsUpdated is not used.
        ApiResponse response = viewModel.getResponseData().getValue();
        if(ticket == null) dismiss();
        if (response != null) {
            ProfileInfo profile = null;
            try {
                if (response != null) profile = response.getData();
            } catch (Exception e) {
                Log.e("BarcodeDialog", " "+e);
            }
            if (response.isSuccess()) {
                String tid = ticket != null ? ticket.getId() : "";

                if (profile != null) {
                    // The first profile ticket whose id matches replaces the held one. With no
                    // match, or on a failed response, the earlier ticket stays.
                    for (CacheRule cr : profile.getTickets()) {
                        if (cr.getId().equals(tid)) {
                            ticket = cr;
                            break;
                        }
                    }
                }
            }
            // Validity is checked against ServerClock time. A null ticket skips the check and
            // reaches bindTicket, which returns at once.
            if (ticket != null && !ticket.isValidAt(ServerClock.getInstance().now())) {
                dismiss();
            } else {
                bindTicket();
            }

        }
    }

    // Loads the barcode image for the given ticket
    public void loadQrCode(JSONObject response, CacheRule cacheRule, int token){
        QrImageLoader qrsImageLoader = new QrImageLoader(activity, binding.displayBarcodeImage, binding.backgroundView,null);
        //value and content type come from the json when both are present, else from the ticket
        String value = response.optString("value");
        String contentType = response.optString("content-type");
        // The key joins id, token, revision and payload value with underscores; id "A", token 99,
        // revision 3 and value "X" give "A_99_3_X".
        String cacheId = cacheRule.getId()+"_"+token+"_"+cacheRule.getRevision()+"_"+value;
        // optString yields an empty string for a missing key, so if either field is absent both
        // value and content type come from the ticket.
        if(value.isEmpty() || contentType.isEmpty()){
            value = cacheRule.getValue();
            contentType = cacheRule.getContentType(cacheRule.getType());
            barcodeSession.loadBarcode(qrsImageLoader,cacheRule.getAccount().getId(),cacheRule.getCode(),contentType,value,cacheId);
        }else {
            barcodeSession.loadBarcode(qrsImageLoader,cacheRule.getAccount().getId(),cacheRule.getCode(),contentType,value,cacheId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Keeps ticket and payload across configuration changes.
        setRetainInstance(true);
        // requireArguments throws when no arguments were set, so the dialog has to be created
        // through show() or re-created by the system.
        ticket = (CacheRule) requireArguments().getSerializable("ticket");
        try {
            // If parsing fails, payload stays null and the error is only logged.
            payload = new JSONObject(requireArguments().getString("payload"));
        } catch (JSONException e) {
            Log.e("BarcodeDialog", "Exception in reading the payload", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity of now: after a re-creation the one given to show() is gone.
        activity = requireActivity();
        binding = BarcodeDialogBinding.inflate(LayoutInflater.from(getContext()));
        Dialog dialog = new Dialog(activity, R.style.FullScreenDialogStyle);
        dialog.setContentView(binding.getRoot());
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(false);
        try {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.requestFeature(Window.FEATURE_NO_TITLE);
                WindowHelper.prepare(dialog);
                window.setGravity(Gravity.START);
                WindowHelper.finish(dialog);
            }
        } catch (Exception e) {}

        barcodeSession = new BarcodeSession(getActivity());
        // The model is scoped to the activity, so this dialog sees the same response data as the
        // other screens of that activity.
        viewModel = new ViewModelProvider(activity).get(TransactionsViewModel.class);
        viewModel.postLoginError(false);
        // The observer is bound to this fragment's lifecycle, so updates stop once the fragment is
        // destroyed.
        viewModel.getResponseData().observe(this, this::onProductsUpdated);

        SessionTracker.getInstance().register(getActivity());
        binding.backButton.setOnClickListener(BarcodeDialog.this::onCloseClick);
        // The first bind uses the ticket from the arguments, before any update arrives;
        // barcodeSession and binding must already exist at this point.
        bindTicket();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
            activity = null;

            if (dismissListener != null) {
                // Each listener is cleared after its call, so each one fires at most once per
                // instance.
                dismissListener.onDismiss(dialog);
                dismissListener = null;
            }

            if (closeListener != null) {
                closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                closeListener = null;
                dismiss();
            }
        } catch (Exception e) {
            Log.e("BarcodeDialog", "Exception in dismiss", e);
        }
    }

}
