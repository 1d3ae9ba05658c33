/*
 * Binds the email registration screen. Its RelativeLayout root holds a nested app-bar binding, a
 * next button, two ValidatorTextInputLayout fields for email and password, a help image, login and
 * GDPR texts, and grouping layouts. inflate creates the tree and calls bind. bind resolves the
 * nine children in order, turns the app bar into its own binding, and builds the instance only
 * when all are found. Otherwise it throws a NullPointerException with the resource name of the
 * first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class RegistrationEmailBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Holds the app bar's own binding, so its inner views are reached through appBar rather than
     * directly from this class.
     */
    @NonNull
    public final AppBarBinding appBar;

    @NonNull
    public final Button btnNext;

    /**
     * Typed as ValidatorTextInputLayout; a view of another class under R.id.edRegistrationEmail
     * makes bind throw ClassCastException.
     */
    @NonNull
    public final ValidatorTextInputLayout edRegistrationEmail;

    @NonNull
    public final ValidatorTextInputLayout edRegistrationPassword;

    @NonNull
    public final LinearLayout emailView;

    @NonNull
    public final ImageView helpImage;

    @NonNull
    public final TextView loginText;

    @NonNull
    public final TextView registrationEmailGdpr;

    @NonNull
    public final RelativeLayout subLayout;

    /**
     * Only bind calls this, after every lookup has succeeded, so the non-null annotations hold for
     * each field.
     */
    private RegistrationEmailBinding(@NonNull RelativeLayout rootView,
            @NonNull AppBarBinding appBar, @NonNull Button btnNext,
            @NonNull ValidatorTextInputLayout edRegistrationEmail,
            @NonNull ValidatorTextInputLayout edRegistrationPassword,
            @NonNull LinearLayout emailView, @NonNull ImageView helpImage,
            @NonNull TextView loginText, @NonNull TextView registrationEmailGdpr,
            @NonNull RelativeLayout subLayout) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.btnNext = btnNext;
        this.edRegistrationEmail = edRegistrationEmail;
        this.edRegistrationPassword = edRegistrationPassword;
        this.emailView = emailView;
        this.helpImage = helpImage;
        this.loginText = loginText;
        this.registrationEmailGdpr = registrationEmailGdpr;
        this.subLayout = subLayout;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RegistrationEmailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout parameters, and attachment happens separately below;
        // parent must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_registration_email, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RegistrationEmailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            // The app bar is turned into its binding as soon as it is found, before the remaining
            // lookups. If a later view is missing, this nested binding is dropped along with the
            // exception.
            AppBarBinding appBar = AppBarBinding.bind(appbar);

            id = R.id.btnNext;
            Button btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.edRegistrationEmail;
            ValidatorTextInputLayout edRegistrationEmail = ViewBindings.findChildViewById(rootView, id);
            if (edRegistrationEmail == null) {
                break missingId;
            }

            id = R.id.edRegistrationPassword;
            ValidatorTextInputLayout edRegistrationPassword = ViewBindings.findChildViewById(rootView, id);
            if (edRegistrationPassword == null) {
                break missingId;
            }

            id = R.id.email_view;
            LinearLayout emailView = ViewBindings.findChildViewById(rootView, id);
            if (emailView == null) {
                break missingId;
            }

            // The field names differ from the ids: helpImage is bound from R.id.milafen_help and
            // loginText from R.id.milafen_login_text.
            id = R.id.milafen_help;
            ImageView helpImage = ViewBindings.findChildViewById(rootView, id);
            if (helpImage == null) {
                break missingId;
            }

            id = R.id.milafen_login_text;
            TextView loginText = ViewBindings.findChildViewById(rootView, id);
            if (loginText == null) {
                break missingId;
            }

            id = R.id.registration_email_gdpr;
            TextView registrationEmailGdpr = ViewBindings.findChildViewById(rootView, id);
            if (registrationEmailGdpr == null) {
                break missingId;
            }

            id = R.id.subLayout;
            RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
            if (subLayout == null) {
                break missingId;
            }

            // The cast to RelativeLayout runs only once every lookup has succeeded; a root of
            // another class throws ClassCastException here.
            return new RegistrationEmailBinding((RelativeLayout) rootView, appBar, btnNext,
                    edRegistrationEmail, edRegistrationPassword, emailView, helpImage,
                    loginText, registrationEmailGdpr, subLayout);
        }
        // id still equals the identifier of the failed lookup. For example, if only subLayout is
        // missing, the message ends with its resource name, id/subLayout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
