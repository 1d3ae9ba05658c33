/*
 * Binds the account section of the settings. bind takes an already inflated view, finds four
 * LinearLayouts and one Spinner below it by their settings_ IDs, and stores them with the root
 * cast to LinearLayout. There is no inflate method and no getRoot here, so callers inflate the
 * section themselves and reach its root through their own reference.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for the account settings section, whose root is a
 * {@code LinearLayout}.
 */
public final class SettingsAccountBinding {
    @NonNull
    private final LinearLayout root;
    /**
     * addEmail, changePinButton, changeUser and userInfoButton are all LinearLayouts, bound from
     * settings_add_email, settings_change_pin_button, settings_change_user and
     * settings_user_info_button.
     */
    @NonNull
    public final LinearLayout addEmail;
    @NonNull
    public final LinearLayout changePinButton;
    @NonNull
    public final LinearLayout changeUser;
    /**
     * The only child that is not a layout. It is bound from settings_language_spinner, and its
     * adapter and selection are not touched here.
     */
    @NonNull
    public final Spinner languageSpinner;
    @NonNull
    public final LinearLayout userInfoButton;

    private SettingsAccountBinding(@NonNull LinearLayout root,
            @NonNull LinearLayout addEmail,
            @NonNull LinearLayout changePinButton,
            @NonNull LinearLayout changeUser,
            @NonNull Spinner languageSpinner,
            @NonNull LinearLayout userInfoButton) {
        this.root = root;
        this.addEmail = addEmail;
        this.changePinButton = changePinButton;
        this.changeUser = changeUser;
        this.languageSpinner = languageSpinner;
        this.userInfoButton = userInfoButton;
    }

    /**
     * Looks up the five children in field order and stops at the first missing ID. That throws
     * NullPointerException naming the full resource name, so only one missing ID is reported per
     * call and no partial binding is ever returned.
     */
    @NonNull
    public static SettingsAccountBinding bind(@NonNull View view) {
        // findChildViewById searches the descendants of view. Its generic result is cast by
        // assignment, so a view of another class under this ID throws ClassCastException rather
        // than the NullPointerException below.
        LinearLayout addEmail = ViewBindings.findChildViewById(view, R.id.settings_add_email);
        if (addEmail == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_add_email);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout changePinButton = ViewBindings.findChildViewById(view, R.id.settings_change_pin_button);
        if (changePinButton == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_change_pin_button);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout changeUser = ViewBindings.findChildViewById(view, R.id.settings_change_user);
        if (changeUser == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_change_user);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // A Spinner is required under this ID. Replacing it in the layout with a different widget
        // class breaks bind at this assignment.
        Spinner languageSpinner = ViewBindings.findChildViewById(view, R.id.settings_language_spinner);
        if (languageSpinner == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_language_spinner);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout userInfoButton = ViewBindings.findChildViewById(view, R.id.settings_user_info_button);
        if (userInfoButton == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_user_info_button);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root cast runs last, after all five children were found. A root that is not a
        // LinearLayout therefore fails only once every child check has passed.
        return new SettingsAccountBinding((LinearLayout) view,
                addEmail, changePinButton, changeUser, languageSpinner, userInfoButton);
    }
}
