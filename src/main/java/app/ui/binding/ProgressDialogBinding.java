/*
 * Binds the progress dialog layout: a RelativeLayout root holding a TableLayout, an ImageView, and
 * two TextViews for a header and body text. inflate creates the view tree and passes it to bind.
 * bind finds all four children before construction and throws if any is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class ProgressDialogBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TableLayout TableLayout;

    /**
     * Despite its name this is an ImageView, not a layout; it is bound from R.id.imageLayout.
     */
    @NonNull
    public final ImageView imageLayout;

    @NonNull
    public final TextView text;

    @NonNull
    public final TextView textHeader;

    private ProgressDialogBinding(@NonNull RelativeLayout rootView,
            @NonNull TableLayout TableLayout, @NonNull ImageView imageLayout,
            @NonNull TextView text, @NonNull TextView textHeader) {
        this.rootView = rootView;
        this.TableLayout = TableLayout;
        this.imageLayout = imageLayout;
        this.text = text;
        this.textHeader = textHeader;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always gets false for attachToRoot, so it returns the dialog's own root.
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.progress_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressDialogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.TableLayout;
            TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
            if (TableLayout == null) {
                break missingId;
            }

            id = R.id.imageLayout;
            ImageView imageLayout = ViewBindings.findChildViewById(rootView, id);
            if (imageLayout == null) {
                break missingId;
            }

            id = R.id.text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = R.id.text_header;
            TextView textHeader = ViewBindings.findChildViewById(rootView, id);
            if (textHeader == null) {
                break missingId;
            }

            return new ProgressDialogBinding((RelativeLayout) rootView, TableLayout, imageLayout,
                    text, textHeader);
        }
        // Only the first missing id is reported, checked in the order TableLayout, imageLayout,
        // text, text_header.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
