/*
 * Base for the validation result dialogs: subclasses supply only an icon and a colour resource,
 * and this class fills a fixed layout with four texts. setDetails must run before the dialog is
 * created, because onCreateDialog reads the fields once. Each text is shown as HTML, or hidden
 * when it is empty.
 */
package app.ticket.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * The outcome of a ticket validation: the ticket's title, subtitle and details and the server's
 * message, under the icon and in the colour of the outcome. OK closes it.
 */
public abstract class ValidationResultDialog extends DialogFragment {
    /**
     * Empty by default, so a dialog shown without setDetails hides all four texts.
     */
    private String title = "";
    private String subtitle = "";
    private String details = "";
    private String message = "";

    protected abstract int getIcon();

    protected abstract int getMessageColor();

    public void setDetails(String title, String subtitle, String details, String message) {
        this.title = title;
        this.subtitle = subtitle;
        this.details = details;
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.validation_result_dialog, null);
        ((ImageView) view.findViewById(R.id.validation_result_icon)).setImageResource(getIcon());
        setText(view, R.id.validation_result_title, title);
        setText(view, R.id.validation_result_subtitle, subtitle);
        setText(view, R.id.validation_result_details, details);
        TextView messageView = setText(view, R.id.validation_result_message, message);
        // getMessageColor returns a colour resource id, which is resolved to a colour here; only
        // the message text is tinted.
        messageView.setTextColor(getResources().getColor(getMessageColor()));
        view.findViewById(R.id.validation_result_ok).setOnClickListener(v -> dismiss());

        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        WindowHelper.prepare(dialog);
        dialog.setContentView(view);
        WindowHelper.finish(dialog);
        return dialog;
    }

    private static TextView setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        // Null becomes "" before parsing. Example: "<b>A</b>" shows a bold A, while "<br>" is not
        // empty, so its view stays visible even though it renders only a line break.
        view.setText(HtmlCompat.fromHtml(text != null ? text : "", HtmlCompat.FROM_HTML_MODE_LEGACY));
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }
}
