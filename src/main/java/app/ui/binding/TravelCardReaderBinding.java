/*
 * Binds the travel card reader screen: a ScrollView root with a LinearLayout group, a cancel
 * button, an info text and two logos, one under the nfc_logo id. inflate creates the tree and
 * passes it to bind. bind checks all five children before building the instance, and any missing
 * one raises a NullPointerException that names its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class TravelCardReaderBinding {
    @NonNull
    private final ScrollView rootView;

    /**
     * Found by its own id; bind does not check which of the other views it contains.
     */
    @NonNull
    public final LinearLayout appstartingLayout;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final ImageView logo;

    /**
     * Bound from R.id.nfc_logo; the underscore id becomes the camelCase field nfcLogo.
     */
    @NonNull
    public final ImageView nfcLogo;

    private TravelCardReaderBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout appstartingLayout, @NonNull Button btnCancel,
            @NonNull TextView infoText, @NonNull ImageView logo, @NonNull ImageView nfcLogo) {
        this.rootView = rootView;
        this.appstartingLayout = appstartingLayout;
        this.btnCancel = btnCancel;
        this.infoText = infoText;
        this.logo = logo;
        this.nfcLogo = nfcLogo;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static TravelCardReaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with a null parent and no attachment, so the root's XML layout parameters are
        // not resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TravelCardReaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater's attach flag is always false. When attachToParent is true, addView on a
        // null parent throws before bind runs.
        View root = inflater.inflate(R.layout.activity_foli_travel_card_reader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TravelCardReaderBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.appstartingLayout;
            LinearLayout appstartingLayout = ViewBindings.findChildViewById(rootView, id);
            if (appstartingLayout == null) {
                break missingId;
            }

            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.infoText;
            TextView infoText = ViewBindings.findChildViewById(rootView, id);
            if (infoText == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.nfc_logo;
            ImageView nfcLogo = ViewBindings.findChildViewById(rootView, id);
            if (nfcLogo == null) {
                break missingId;
            }

            // Arguments follow the constructor order: root, appstartingLayout, btnCancel,
            // infoText, logo, nfcLogo. logo and nfcLogo share a type, so swapping them would still
            // compile.
            return new TravelCardReaderBinding((ScrollView) rootView, appstartingLayout,
                    btnCancel, infoText, logo, nfcLogo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
