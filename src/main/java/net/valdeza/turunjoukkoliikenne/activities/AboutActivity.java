/*
 * Shows the about screen, which hosts an AboutFragment and a build-info card that the toolbar logo
 * toggles. On a fresh creation, onCreate adds the fragment with the intent extras plus a "command"
 * of "about". The build-info text starts as the loading string, and onStart uses that string as a
 * marker. While the marker is still there, onStart replaces it with version, build and
 * login-identity text and hides the card.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.binding.AboutBinding;

import app.journey.AboutFragment;

import net.milafen.oulunjoukkoliikenne.R;

import milafen.AppInfo;
import core.AppSession;

import util.LocaleContextWrapper;
import util.StatusBarHelper;

public class AboutActivity extends AppCompatActivity {
    /**
     * Stays null after a recreation, because onCreate only builds the fragment when there is no
     * saved state.
     */
    private AboutFragment aboutFragment = null;
    /**
     * Marker text; onStart fills the build info only while the label still shows exactly this
     * string.
     */
    private String loadingText;
    private AboutBinding binding;

    private void onToggleClicked(View view) {
        this.toggleDetails();
    }

    private void toggleDetails() {
        // The binding may lack the card in some layouts, so toggling does nothing then.
        if (this.binding.buildInfoCard != null) {
            int visibility;
            // INVISIBLE keeps the card's space in the layout, so toggling does not shift the rest
            // of the screen.
            if (this.binding.buildInfoCard.getVisibility() == View.VISIBLE) {
                visibility = View.INVISIBLE;
            } else {
                visibility = View.VISIBLE;
            }

            this.binding.buildInfoCard.setVisibility(visibility);
        }

    }

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = AboutBinding.inflate(this.getLayoutInflater());
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        this.setContentView(this.binding.getRootView());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        // After a recreation, the fragment manager restores the fragment itself, so a second one
        // is not added.
        if (savedInstanceState == null) {
            this.aboutFragment = new AboutFragment();
            // commit() is asynchronous, so the arguments set just below are in place before the
            // fragment is attached.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.container, this.aboutFragment, "aboutActivity").commit();
            Bundle arguments = this.getIntent().getExtras();
            if (arguments == null) {
                arguments = new Bundle();
            }

            // Overwrites any "command" extra that the intent carried.
            arguments.putString("command", "about");
            this.aboutFragment.setArguments(arguments);
        }

        this.loadingText = this.getResources().getString(R.string.dlg_loading_message);
        this.binding.buildInfo.setText(this.loadingText);
        this.binding.toolbar.toolbarLogo.setOnClickListener(this::onToggleClicked);
    }

    /**
     * No menu items are inflated, so the options menu is enabled but empty.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onStart() {
        super.onStart();
        // After a recreation the fragment manager restored the page and this field is null.
        if (this.aboutFragment != null)
            this.aboutFragment.setActive(true);
        // Once replaced, the text no longer matches the marker, so this block runs once per
        // activity instance.
        if (this.binding.buildInfo.getText().equals(this.loadingText)) {
            String versionText = String.format("%s/%s (%s/%s)", "TransitApp", "3.3.0", "Android", AppInfo.androidVersion);
            String identity = AppSession.getInstance().getLoginIdentity();
            String shownIdentity = identity;
            // Identities with that domain are shown with the fixed prefix and the domain suffix
            // removed; other identities are shown unchanged.
            if (identity.contains("@users.example")) {
                shownIdentity = identity.replace("virtual+", "").replace("@users.example", "");
            }

            // Produces two lines: " <app>/<version> (Android/<os>) BUILD: 275", then "
            // <identity>".
            this.binding.buildInfo.setText(" " + (versionText + " BUILD: " + "275" + "\n") + " " + shownIdentity);
            // The card starts hidden, and tapping the toolbar logo reveals it.
            this.binding.buildInfoCard.setVisibility(View.INVISIBLE);
        }

    }
}
