/*
 * Shows a filterable list of subjects for the groups named in the SI_SUBJECT extra and lets the
 * user toggle which ones are selected. The selection is kept in AppDataStore under
 * srvInfoSelections. onCreate loads the stored list or starts an empty one, hands it and
 * toggleSelection to SubjectSearchAdapter, and wires the search widget so each text change filters
 * the adapter. The list given to the adapter is the same one that toggleSelection and the clear
 * dialog change, and that onStop writes back.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;

import net.milafen.oulunjoukkoliikenne.R;

import app.ui.binding.ServiceSearchBinding;

import app.ticket.dialog.AlertDialogs;

import storage.AppDataStore;

import util.ImageBackgroundHelper;
import util.LocaleContextWrapper;

public class ServiceInfoSearchActivity extends AppCompatActivity {
    private ServiceSearchBinding binding;
    /**
     * Set in onCreate to the stored list, or to a new empty list when nothing is stored.
     */
    private ArrayList<String> selectedSubjects;
    private SubjectSearchAdapter adapter = null;
    private final String logTag = "SISearchActivity";

    private static void ignoreClick(View view) {
    }

    private static void onSearchFocusChanged(View view, boolean hasFocus) {
    }

    /**
     * Only BUTTON_POSITIVE clears. The stored key is removed, but onStop will store the
     * now-empty list again.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.selectedSubjects.clear();
            AppDataStore.getInstance().remove("srvInfoSelections");
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void onClearClick(View view) {
        if (this.selectedSubjects != null) {
            AlertDialogs.showConfirmDialog(getSupportFragmentManager(), "", getString(R.string.clear_all_selections), R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, (dialog, which) -> onClearConfirmed(dialog, which));
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void closeScreen() {
        finish();
    }

    private void toggleSelection(String subject) {
        // Works as a set toggle: remove drops one occurrence, and add cannot create a duplicate
        // because it runs only when the value is absent.
        if (this.selectedSubjects.contains(subject)) {
            this.selectedSubjects.remove(subject);
        } else {
            this.selectedSubjects.add(subject);
        }
    }

    /**
     * Closing the search widget closes the whole screen, and returning true overrides the widget's
     * default close behaviour.
     */
    private boolean onSearchClose() {
        closeScreen();
        return true;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(context));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = ServiceSearchBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        ImageBackgroundHelper.load(this, this.binding.searchBackgroundImage, "background_main", NetworkPolicy.OFFLINE);
        // Selections are saved in onStop rather than by this button, whose listener does nothing.
        this.binding.fabMng.storeSubjectsFab.setOnClickListener(view -> ignoreClick(view));
        this.selectedSubjects = new ArrayList<>();
        Object stored = AppDataStore.getInstance().get("srvInfoSelections");
        if (stored != null) {
            // The stored object is cast to a raw ArrayList, and its elements are then treated as
            // the subject strings.
            this.selectedSubjects = AppDataStore.castTo(stored, ArrayList.class);
        }
        this.binding.appBar.deleteButton.setVisibility(View.VISIBLE);
        this.binding.appBar.deleteButton.setOnClickListener(view -> onClearClick(view));
        this.binding.appBar.backButton.setOnClickListener(view -> onBackClick(view));
        // May be null when the activity was started without SI_SUBJECT; it is passed to the
        // adapter as it is.
        ArrayList<String> subjects = getIntent().getStringArrayListExtra("SI_SUBJECT");
        String hint = getIntent().getStringExtra("SI_HINT");
        this.adapter = new SubjectSearchAdapter(subject -> toggleSelection(subject), subjects, this.selectedSubjects);
        this.binding.serviceList.setLayoutManager(new LinearLayoutManager(this));
        this.binding.serviceList.setAdapter(this.adapter);
        // A missing hint (the select/delete path sends none) or an empty one is replaced by
        // select_interests.
        if (hint == null || hint.isEmpty()) {
            hint = getString(R.string.select_interests);
        }
        this.binding.searchWidget.setQueryHint(hint);
        this.binding.searchWidget.setOnCloseListener(() -> onSearchClose());
        this.binding.searchWidget.setOnQueryTextFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        this.binding.searchWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit adds nothing, because filtering has already run on each text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (ServiceInfoSearchActivity.this.adapter != null) {
                    // Filter.filter runs asynchronously, and the list updates when the adapter's
                    // filter publishes its results.
                    ServiceInfoSearchActivity.this.adapter.getFilter().filter(newText);
                    return true;
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The current list is written back on every stop, including when leaving for another
        // screen, so the selection outlives this activity instance.
        if (this.selectedSubjects != null) {
            AppDataStore.getInstance().put("srvInfoSelections", this.selectedSubjects);
        }
    }
}
