/*
 * Builds and shows the app's one- and two-button dialogs from a Bundle of texts, string resource
 * ids and button labels. Each static show method fills the Bundle and passes it to open, which
 * attaches the click listener and shows the fragment. onCreateDialog later reads the Bundle back,
 * picks the layout from negativeRes and wires the buttons to onButton. onButton calls the confirm
 * listener, then the click listener, then closes the dialog, and onDismiss passes the close on to
 * the dismiss listener. The three listener fields are read only when a button is pressed or the
 * dialog closes, so they can still be set on the returned instance after show.
 */
package app.ticket.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ui.binding.MessageDialogBinding;
import app.ui.binding.OkDialogBinding;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * The app's message and confirmation dialogs. A message has one OK button; a confirmation has a
 * positive and a negative button. A title or message of 0 / null / "" is left out. Each button
 * tells the click listener which it was (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) and
 * then closes the dialog.
 */
public class AlertDialogs extends DialogFragment {

    /**
     * A narrower callback than OnClickListener: it hears only the positive button and gets no
     * button code.
     */
    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

    /**
     * Set only by open, from the show method's listener; null means no one hears the clicks.
     */
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * On a positive press this is called before clickListener.
     */
    private OnConfirmListener confirmListener;

    public AlertDialogs() {
    }

    /**
     * Message with OK; titleRes and messageRes are string resources, 0 for none.
     */
    public static AlertDialogs showMessage(FragmentManager manager, int titleRes, int messageRes) {
        // A null listener still lets OK close the dialog, because onButton dismisses whether or
        // not any listener is set.
        return showMessage(manager, titleRes, messageRes, null);
    }

    /**
     * As showMessage, and OK is reported to the listener.
     */
    public static AlertDialogs showMessage(FragmentManager manager, int titleRes, int messageRes,
            DialogInterface.OnClickListener listener) {
        Bundle args = new Bundle();
        // No positiveRes or negativeRes is stored, so onCreateDialog reads both as 0 and builds
        // the single-button layout labelled OK.
        args.putInt("titleRes", titleRes);
        args.putInt("messageRes", messageRes);
        return open(manager, args, listener);
    }

    /**
     * Message with OK, from texts.
     */
    public static AlertDialogs showTextMessage(FragmentManager manager, String title, String message) {
        Bundle args = new Bundle();
        // A null title or message is stored as null, and text() then finds no resource id either,
        // so that view is hidden.
        args.putString("title", title);
        args.putString("message", message);
        return open(manager, args, null);
    }

    /**
     * Message without a title; OK is reported to the listener.
     */
    public static AlertDialogs showTextMessage(FragmentManager manager, String message,
            DialogInterface.OnClickListener listener) {
        Bundle args = new Bundle();
        args.putString("message", message);
        return open(manager, args, listener);
    }

    /**
     * Confirmation from texts; positiveRes and negativeRes are the button labels.
     */
    public static AlertDialogs showConfirmDialog(FragmentManager manager, String title, String message,
            int positiveRes, int negativeRes, DialogInterface.OnClickListener listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("positiveRes", positiveRes);
        args.putInt("negativeRes", negativeRes);
        return open(manager, args, listener);
    }

    /**
     * Confirmation from string resources.
     */
    public static AlertDialogs showConfirmDialog(FragmentManager manager, int titleRes, int messageRes,
            int positiveRes, int negativeRes, DialogInterface.OnClickListener listener) {
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putInt("messageRes", messageRes);
        args.putInt("positiveRes", positiveRes);
        args.putInt("negativeRes", negativeRes);
        return open(manager, args, listener);
    }

    /**
     * Confirmation with OK and Cancel.
     */
    public static AlertDialogs showConfirmDialog(FragmentManager manager, int titleRes, int messageRes,
            DialogInterface.OnClickListener listener) {
        // Fills in the OK and Cancel labels; the non-zero negativeRes is what makes onCreateDialog
        // choose the two-button layout.
        return showConfirmDialog(manager, titleRes, messageRes, R.string.dlg_common_button_ok,
                R.string.dlg_common_button_cancel, listener);
    }

    private static AlertDialogs open(FragmentManager manager, Bundle args,
            DialogInterface.OnClickListener listener) {
        AlertDialogs dialog = new AlertDialogs();
        dialog.setArguments(args);
        // Set before show, so the listener is in place before any button can be pressed.
        dialog.clickListener = listener;
        // show commits a fragment transaction, so onCreateDialog runs later rather than inside
        // this call; every instance uses the same tag.
        dialog.show(manager, "AlertDialogs");
        return dialog;
    }

    /**
     * Runs whenever the dialog closes, by a button or by Back.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Runs when the positive button (OK) is pressed.
     */
    public void setOnConfirm(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * The text under key wins; resKey is tried only when that text is absent or null, and a
     * resource id of 0 means none. Example: showMessage(manager, 0, R.string.x) gives title "" (no
     * title key, titleRes 0) and the message from R.string.x. The result is never null, so setText
     * can call isEmpty on it.
     */
    private String text(Bundle args, String key, String resKey) {
        String text = args.getString(key);
        if (text == null && args.getInt(resKey, 0) != 0) {
            text = getString(args.getInt(resKey));
        }
        return text != null ? text : "";
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // GONE also removes the view's space, so a dialog without a title has no gap above the
        // message.
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String title = text(args, "title", "titleRes");
        String message = text(args, "message", "messageRes");
        // This is 0 when the key was never put, as in every message dialog.
        int positiveRes = args.getInt("positiveRes", 0);
        int negativeRes = args.getInt("negativeRes", 0);

        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        // requestWindowFeature must come before setContentView; Android rejects window features
        // once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowHelper.prepare(dialog);
        // The dialog layouts have no background of their own.
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_back_color);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Only negativeRes chooses the layout. A confirmation given negativeRes 0 shows the
        // one-button layout and can only report BUTTON_POSITIVE.
        if (negativeRes != 0) {
            MessageDialogBinding binding = MessageDialogBinding.inflate(inflater);
            setText(binding.textTitle, title);
            setText(binding.textMessage, message);
            // A positiveRes of 0 falls back to the common OK label, as it does for every message
            // dialog.
            binding.buttonOk.setText(positiveRes != 0 ? positiveRes : R.string.dlg_common_button_ok);
            binding.buttonCancel.setText(negativeRes);
            binding.buttonOk.setOnClickListener(v -> onButton(DialogInterface.BUTTON_POSITIVE));
            binding.buttonCancel.setOnClickListener(v -> onButton(DialogInterface.BUTTON_NEGATIVE));
            dialog.setContentView(binding.getRoot());
        } else {
            OkDialogBinding binding = OkDialogBinding.inflate(inflater);
            setText(binding.textTitle, title);
            setText(binding.textMessage, message);
            binding.buttonOk.setText(positiveRes != 0 ? positiveRes : R.string.dlg_common_button_ok);
            binding.buttonOk.setOnClickListener(v -> onButton(DialogInterface.BUTTON_POSITIVE));
            dialog.setContentView(binding.getRoot());
        }
        WindowHelper.finish(dialog);
        return dialog;
    }

    /**
     * Both listeners get getDialog(), the Dialog built in onCreateDialog. A negative press skips
     * confirmListener and goes only to clickListener.
     */
    private void onButton(int which) {
        Dialog dialog = getDialog();
        if (which == DialogInterface.BUTTON_POSITIVE && confirmListener != null) {
            confirmListener.onConfirm(dialog);
        }
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
        // Closes only after the listeners return, so they still see the dialog open. Allowing
        // state loss keeps the close from throwing if the activity has already saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // super runs before the caller's listener. This method also runs after Back, which
        // onButton never sees.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
