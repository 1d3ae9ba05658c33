/*
 * Binds activity_travelcard_detail, whose root is a CoordinatorLayout. inflate builds the tree and
 * passes its root to bind. bind looks up, in this order, two AppCompatButtons, a scan
 * LinearLayout, the toolBar child wrapped by AppBarBinding.bind, a TextView, two EditTexts and a
 * Spinner, and throws NullPointerException at the first absent ID. The root is cast last, and the
 * constructor only stores the references, so every field is fixed for the life of the instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * View binding for {@code activity_travelcard_detail}.
 */
public final class TravelcardDetailBinding {
    @NonNull
    private final CoordinatorLayout root;
    /**
     * deleteButton and saveButton come from button_delete and button_save. Both must be present in
     * the layout, because bind treats every ID as required.
     */
    @NonNull
    public final AppCompatButton deleteButton;
    @NonNull
    public final AppCompatButton saveButton;
    /**
     * A LinearLayout bound from button_scan_tc, so it offers only View and LinearLayout methods,
     * not those of a Button.
     */
    @NonNull
    public final LinearLayout scanTcButton;
    /**
     * Named toolbar but bound from the ID toolBar with a capital B. It is stored as an
     * AppBarBinding rather than a view, while other bindings here use the ID appbar for the same
     * type.
     */
    @NonNull
    public final AppBarBinding toolbar;
    /**
     * invalidText, nameEdit, numberEdit and typeSpinner come from travelcard_invalid,
     * travelcard_name_edit, travelcard_number_edit and travelcard_type_spinner.
     */
    @NonNull
    public final TextView invalidText;
    @NonNull
    public final EditText nameEdit;
    @NonNull
    public final EditText numberEdit;
    @NonNull
    public final Spinner typeSpinner;

    /**
     * Private, so every instance comes from bind after all eight children were checked; the body
     * only assigns them.
     */
    private TravelcardDetailBinding(@NonNull CoordinatorLayout root,
            @NonNull AppCompatButton deleteButton,
            @NonNull AppCompatButton saveButton,
            @NonNull LinearLayout scanTcButton,
            @NonNull AppBarBinding toolbar,
            @NonNull TextView invalidText,
            @NonNull EditText nameEdit,
            @NonNull EditText numberEdit,
            @NonNull Spinner typeSpinner) {
        this.root = root;
        this.deleteButton = deleteButton;
        this.saveButton = saveButton;
        this.scanTcButton = scanTcButton;
        this.toolbar = toolbar;
        this.invalidText = invalidText;
        this.nameEdit = nameEdit;
        this.numberEdit = numberEdit;
        this.typeSpinner = typeSpinner;
    }

    /**
     * Returns the same view that bind received, typed as CoordinatorLayout.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static TravelcardDetailBinding bind(@NonNull View view) {
        // The generic lookup is cast by assignment. An ordinary Button under button_delete would
        // throw ClassCastException here if it is not an AppCompatButton, rather than the
        // missing-view NullPointerException.
        AppCompatButton deleteButton = ViewBindings.findChildViewById(view, R.id.button_delete);
        if (deleteButton == null) {
            String missingId = view.getResources().getResourceName(R.id.button_delete);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        AppCompatButton saveButton = ViewBindings.findChildViewById(view, R.id.button_save);
        if (saveButton == null) {
            String missingId = view.getResources().getResourceName(R.id.button_save);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        LinearLayout scanTcButton = ViewBindings.findChildViewById(view, R.id.button_scan_tc);
        if (scanTcButton == null) {
            String missingId = view.getResources().getResourceName(R.id.button_scan_tc);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Fetched as a plain View and then wrapped, so a failure inside AppBarBinding.bind happens
        // before any of the travelcard fields are looked up.
        View toolbarView = ViewBindings.findChildViewById(view, R.id.toolBar);
        if (toolbarView == null) {
            String missingId = view.getResources().getResourceName(R.id.toolBar);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        AppBarBinding toolbar = AppBarBinding.bind(toolbarView);
        TextView invalidText = ViewBindings.findChildViewById(view, R.id.travelcard_invalid);
        if (invalidText == null) {
            String missingId = view.getResources().getResourceName(R.id.travelcard_invalid);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        EditText nameEdit = ViewBindings.findChildViewById(view, R.id.travelcard_name_edit);
        if (nameEdit == null) {
            String missingId = view.getResources().getResourceName(R.id.travelcard_name_edit);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        EditText numberEdit = ViewBindings.findChildViewById(view, R.id.travelcard_number_edit);
        if (numberEdit == null) {
            String missingId = view.getResources().getResourceName(R.id.travelcard_number_edit);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        Spinner typeSpinner = ViewBindings.findChildViewById(view, R.id.travelcard_type_spinner);
        if (typeSpinner == null) {
            String missingId = view.getResources().getResourceName(R.id.travelcard_type_spinner);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The arguments must follow the constructor's order. nameEdit and numberEdit share a type,
        // so swapping them would compile but bind each field to the other view.
        return new TravelcardDetailBinding((CoordinatorLayout) view,
                deleteButton, saveButton, scanTcButton, toolbar, invalidText, nameEdit, numberEdit, typeSpinner);
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no layout parameters from a
     * container.
     */
    @NonNull
    public static TravelcardDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout parameters to LayoutInflater.inflate. Attaching happens through
     * addView when attachToParent is true, and then parent must be non-null. The inflated view is
     * added before bind runs, so it stays attached to parent even if bind throws.
     */
    @NonNull
    public static TravelcardDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_travelcard_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
