/*
 * Binds the about section of the settings. bind takes an existing view, looks up two TextViews and
 * three LinearLayouts below it, and throws NullPointerException at the first absent ID. Only after
 * that does it cast the root to LinearLayout and store the five children. There is no inflate
 * method, so the view must be inflated elsewhere before bind is called.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for the about section of the settings, whose root is a
 * {@code LinearLayout}.
 */
public final class SettingsAboutBinding {
    @NonNull
    private final LinearLayout root;
    /**
     * consumerNumber and consumerNumberHeading come from consumer_number and
     * consumer_number_heading.
     */
    @NonNull
    public final TextView consumerNumber;
    @NonNull
    public final TextView consumerNumberHeading;
    /**
     * appInfoButton, feedbackButton and termsOfUseButton are LinearLayouts, not Button views. They
     * are bound from settings_app_info_button, settings_feedback_button and
     * settings_terms_of_use_button.
     */
    @NonNull
    public final LinearLayout appInfoButton;
    @NonNull
    public final LinearLayout feedbackButton;
    @NonNull
    public final LinearLayout termsOfUseButton;

    private SettingsAboutBinding(@NonNull LinearLayout root,
            @NonNull TextView consumerNumber,
            @NonNull TextView consumerNumberHeading,
            @NonNull LinearLayout appInfoButton,
            @NonNull LinearLayout feedbackButton,
            @NonNull LinearLayout termsOfUseButton) {
        this.root = root;
        this.consumerNumber = consumerNumber;
        this.consumerNumberHeading = consumerNumberHeading;
        this.appInfoButton = appInfoButton;
        this.feedbackButton = feedbackButton;
        this.termsOfUseButton = termsOfUseButton;
    }

    /**
     * Every one of the five IDs is required, and the checks run in field order. A layout variant
     * that omits any of them, even only the heading, makes bind throw instead of returning a
     * partial binding.
     */
    @NonNull
    public static SettingsAboutBinding bind(@NonNull View view) {
        // The generic lookup is cast by assignment, so a view of another class under this ID
        // throws ClassCastException rather than the NullPointerException below.
        TextView consumerNumber = ViewBindings.findChildViewById(view, R.id.consumer_number);
        if (consumerNumber == null) {
            String missingId = view.getResources().getResourceName(R.id.consumer_number);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        TextView consumerNumberHeading = ViewBindings.findChildViewById(view, R.id.consumer_number_heading);
        if (consumerNumberHeading == null) {
            String missingId = view.getResources().getResourceName(R.id.consumer_number_heading);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout appInfoButton = ViewBindings.findChildViewById(view, R.id.settings_app_info_button);
        if (appInfoButton == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_app_info_button);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout feedbackButton = ViewBindings.findChildViewById(view, R.id.settings_feedback_button);
        if (feedbackButton == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_feedback_button);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout termsOfUseButton = ViewBindings.findChildViewById(view, R.id.settings_terms_of_use_button);
        if (termsOfUseButton == null) {
            String missingId = view.getResources().getResourceName(R.id.settings_terms_of_use_button);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root cast comes last, after all five children were found, so a missing child is
        // always reported ahead of a wrong root type.
        return new SettingsAboutBinding((LinearLayout) view,
                consumerNumber, consumerNumberHeading, appInfoButton, feedbackButton, termsOfUseButton);
    }
}
