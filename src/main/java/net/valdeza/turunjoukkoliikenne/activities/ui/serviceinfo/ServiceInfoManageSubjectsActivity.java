/*
 * Lists the tag groups found in a stored alerts JSON file as buttons, each opening
 * ServiceInfoSearchActivity for its group, and lets the user clear saved selections. onCreate
 * reads tag_groups through getAlerts, which caches the file in the alerts field. It then labels
 * and shows buttons one to four for areas, lines, stops and subjects, or finishes the activity
 * when the data is absent. onStart picks the explanation text or the no-messages text from the
 * buttons' visibility. Each click passes a tag key and a hint built from that button's current
 * label, so the label set in populateTagGroups also feeds the search hint.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

import app.ui.binding.ManageSubjectsBinding;

import app.ticket.dialog.AlertDialogs;

import storage.AppDataStore;

import util.FormatUtils;
import util.ImageBackgroundHelper;
import util.LanguageUtils;
import util.LocaleContextWrapper;

public class ServiceInfoManageSubjectsActivity extends AppCompatActivity {
    private ManageSubjectsBinding binding;
    /**
     * Cache of the parsed alerts file; a null read leaves it null, so the next getAlerts call
     * reads the file again.
     */
    private JSONObject alerts = null;

    /**
     * Maps each tag key to an icon tinted with app_button_icon_color. Lines and categories share
     * the bus icon, and any other tag gets no drawable.
     */
    private void applyTagIcon(Button button, String tag) {
        Drawable drawable;
        int iconColor = ContextCompat.getColor(this, R.color.app_button_icon_color);
        if (tag.equals("tags_lines")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_bus_simple_light);
        } else if (tag.equals("tags_stops")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_rotate_left_light);
        } else if (tag.equals("tags_subjects")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_square_info_light);
        } else if (tag.equals("tags_categories")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_bus_simple_light);
        } else if (tag.equals("tags_areas")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_location_dot_light);
        } else {
            drawable = null;
        }
        // ScaleDrawable.getDrawable hands back the drawable it wraps, so the button shows that
        // drawable at its intrinsic bounds.
        button.setCompoundDrawablesWithIntrinsicBounds(new ScaleDrawable(drawable, Gravity.NO_GRAVITY, 150.0f, 150.0f).getDrawable(), null, null, null);
        FormatUtils.tintDrawables(button.getCompoundDrawables(), iconColor);
    }

    /**
     * Picks the title for the current language from the group's title object, falling back to the
     * value under the first key, or to "" when no group is given. Example: titles {fi: "Linjat"}
     * with language en gives "Linjat".
     */
    private String getLocalizedTitle(JSONObject group) {
        String title = "";
        if (group != null) {
            String language = LanguageUtils.getLanguage();
            JSONObject titles = group.optJSONObject("title");
            title = titles.optString(language);
            // Fall back to the first available translation
            if (title.isEmpty() && titles.keys().hasNext()) {
                title = titles.optString(titles.keys().next());
            }
        }
        return title;
    }

    private JSONObject readAlertsJson() {
        return AppDataStore.getInstance().readJson(getAlertsFile());
    }

    /**
     * Only the confirming button, DialogInterface.BUTTON_POSITIVE, removes the stored selections.
     */
    private static void onClearConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppDataStore.getInstance().remove("srvInfoSelections");
        }
    }

    private void onClearClick(View view) {
        // The confirm action removes only the stored selections; the buttons on this screen are
        // left unchanged.
        AlertDialogs.showConfirmDialog(getSupportFragmentManager(), getString(R.string.clear), getString(R.string.clear_all_selections), R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, (dialog, which) -> onClearConfirmed(dialog, which));
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The "no messages" text appears only when all five buttons are gone. This runs from onStart,
     * after populateTagGroups has set visibilities in onCreate.
     */
    private void updateEmptyState() {
        int messageId;
        if (this.binding.subjButton1.getVisibility() == View.GONE && this.binding.subjButton2.getVisibility() == View.GONE && this.binding.subjButton3.getVisibility() == View.GONE && this.binding.subjButton4.getVisibility() == View.GONE && this.binding.subjButton5.getVisibility() == View.GONE) {
            messageId = R.string.no_messages_available_at_the_moment;
        } else {
            messageId = R.string.edit_interests_explanation;
        }
        this.binding.textViewForBtns.setText(getString(messageId));
    }

    private void populateTagGroups() {
        // Once a read succeeds, getAlerts serves the cached object and does not read the file
        // again.
        JSONObject alertsJson = getAlerts();
        JSONObject tagGroups = alertsJson != null ? alertsJson.optJSONObject("tag_groups") : null;
        if (tagGroups == null) {
            // With no tag_groups there is nothing to show, so the screen closes; the return keeps
            // the button code from running on null.
            finish();
            return;
        }
        // This method only ever makes buttons visible and never hides them; subjButton5 is not
        // touched here.
        JSONObject areas = tagGroups.optJSONObject("tags_areas");
        if (areas != null) {
            this.binding.subjButton1.setText(getLocalizedTitle(areas));
            applyTagIcon(this.binding.subjButton1, "tags_areas");
            this.binding.subjButton1.setVisibility(View.VISIBLE);
        }
        JSONObject lines = tagGroups.optJSONObject("tags_lines");
        if (lines != null) {
            this.binding.subjButton2.setText(getLocalizedTitle(lines));
            applyTagIcon(this.binding.subjButton2, "tags_lines");
            this.binding.subjButton2.setVisibility(View.VISIBLE);
        }
        JSONObject stops = tagGroups.optJSONObject("tags_stops");
        if (stops != null) {
            this.binding.subjButton3.setText(getLocalizedTitle(stops));
            applyTagIcon(this.binding.subjButton3, "tags_stops");
            this.binding.subjButton3.setVisibility(View.VISIBLE);
        }
        JSONObject subjects = tagGroups.optJSONObject("tags_subjects");
        if (subjects != null) {
            this.binding.subjButton4.setText(getLocalizedTitle(subjects));
            applyTagIcon(this.binding.subjButton4, "tags_subjects");
            this.binding.subjButton4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a one-item subject list plus a hint built from the button label; the hint is omitted
     * when buildHint returns "". SINGLE_TOP avoids a second copy when the search screen is
     * already on top.
     */
    private void openSearch(String tag) {
        Intent intent = new Intent(this, ServiceInfoSearchActivity.class);
        // Arrays.asList gives a fixed-size list, so it is copied into the ArrayList that
        // putStringArrayListExtra requires.
        ArrayList<String> subjects = new ArrayList<>(Arrays.asList(tag));
        intent.putStringArrayListExtra("SI_SUBJECT", subjects);
        String hint = buildHint(tag);
        if (!hint.isEmpty()) {
            intent.putExtra("SI_HINT", hint);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Each handler acts only while its button is visible.
     */
    public void OnClickBtn1(View view) {
        if (this.binding.subjButton1.getVisibility() == View.VISIBLE) {
            openSearch("tags_areas");
        }
    }

    public void OnClickBtn2(View view) {
        if (this.binding.subjButton2.getVisibility() == View.VISIBLE) {
            openSearch("tags_lines");
        }
    }

    public void OnClickBtn3(View view) {
        if (this.binding.subjButton3.getVisibility() == View.VISIBLE) {
            openSearch("tags_stops");
        }
    }

    public void OnClickBtn4(View view) {
        if (this.binding.subjButton4.getVisibility() == View.VISIBLE) {
            openSearch("tags_subjects");
        }
    }

    public void OnClickBtn5(View view) {
        if (this.binding.subjButton5.getVisibility() == View.VISIBLE) {
            openSearch("tags_categories");
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Every getString call in this activity resolves through the context returned by
        // LocaleContextWrapper.wrap.
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated lets the options menu be displayed, but it is
        // empty.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = ManageSubjectsBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        // NetworkPolicy.OFFLINE is passed on, which in Picasso means the background is served from
        // its cache without a network request.
        ImageBackgroundHelper.load(this, this.binding.serviceInfoBackgroundImage, "background_main", NetworkPolicy.OFFLINE);
        FormatUtils.tintDrawables(this.binding.selectDeleteButton.getCompoundDrawablesRelative(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        this.binding.appBar.deleteButton.setVisibility(View.VISIBLE);
        this.binding.appBar.deleteButton.setOnClickListener(view -> onClearClick(view));
        this.binding.appBar.backButton.setOnClickListener(view -> onBackClick(view));
        populateTagGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateEmptyState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onSelectDeleteClick(View view) {
        Intent intent = new Intent(this, ServiceInfoSearchActivity.class);
        // Opens the search with all five groups and no SI_HINT, so the search screen falls back to
        // its select_interests hint.
        ArrayList<String> subjects = new ArrayList<>(Arrays.asList("tags_subjects", "tags_lines", "tags_areas", "tags_stops", "tags_categories"));
        intent.putStringArrayListExtra("SI_SUBJECT", subjects);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private JSONObject getAlerts() {
        if (this.alerts == null) {
            JSONObject json = readAlertsJson();
            if (json != null) {
                this.alerts = json;
            }
        }
        return this.alerts;
    }

    private File getAlertsFile() {
        return AppDataStore.getInstance().getFile("alerts.json");
    }

    /**
     * Builds "<select> <label>" from the localized select string and the label of the button for
     * that tag; a null tag gives "". Example: select "Select" with subjButton2 labelled "Lines"
     * and tag tags_lines gives "Select Lines".
     */
    private String buildHint(String tag) {
        StringBuilder sb;
        Button button;
        String select = getResources().getString(R.string.select);
        if (tag != null) {
            if (tag.equals("tags_lines")) {
                sb = new StringBuilder();
                sb.append(select);
                sb.append(" ");
                button = this.binding.subjButton2;
            } else if (tag.equals("tags_stops")) {
                sb = new StringBuilder();
                sb.append(select);
                sb.append(" ");
                button = this.binding.subjButton3;
            } else if (tag.equals("tags_subjects")) {
                sb = new StringBuilder();
                sb.append(select);
                sb.append(" ");
                button = this.binding.subjButton4;
            } else if (tag.equals("tags_categories")) {
                sb = new StringBuilder();
                sb.append(select);
                sb.append(" ");
                button = this.binding.subjButton5;
            } else if (!tag.equals("tags_areas")) {
                return "";
            } else {
                sb = new StringBuilder();
                sb.append(select);
                sb.append(" ");
                button = this.binding.subjButton1;
            }
            sb.append(button.getText().toString());
            return sb.toString();
        }
        return "";
    }
}
