/*
 * Edits a single travel card through a form of name, number and type. The card is looked up in the
 * product cache by the id extra, and its presence decides between edit and add mode. Saving or
 * deleting goes through the product cache. Every change reports back to onCardsChanged, which
 * closes the loading dialog and either shows the error or finishes the screen.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ticket.dialog.AlertDialogs;
import app.ticket.dialog.LoadingDialogFactory;
import app.ui.binding.TravelcardDetailBinding;

import core.AppSession;

import model.ApiResponse;

import util.ErrorDialogHandler;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

/**
 * Adds, edits or deletes one travel card. The "SELECTED_CARD_ID" extra names a known card to
 * edit; any other value ("ADD_CARD", "") adds a new card. The screen closes with RESULT_OK once
 * the server has taken the change.
 */
public class TravelcardDetailActivity extends AppCompatActivity {

    /**
     * The card types in the order of R.array.travelcard_type_names.
     */
    private static final String[] CARD_TYPES = {"OULU", "UMVIRTUAL"};

    private TravelcardDetailBinding binding;
    /**
     * Stays null in add mode; it is set only when the cache returned a card.
     */
    private String cardId = null;
    /**
     * At most one loading dialog is open at a time; onCardsChanged dismisses it and clears this
     * field.
     */
    private DialogFragment loadingDialog = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TravelcardDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        ((Toolbar) findViewById(R.id.app_bar_toolbar)).setTitle(R.string.travelcard_detail_title);

        ArrayAdapter<CharSequence> types = ArrayAdapter.createFromResource(this,
                R.array.travelcard_type_names, android.R.layout.simple_spinner_item);
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.typeSpinner.setAdapter(types);
        // The app has no card reader screen, so the number is typed.
        binding.scanTcButton.setVisibility(View.GONE);
        binding.invalidText.setVisibility(View.GONE);

        JSONObject card = AppSession.getInstance().getProductCache().getCard(getIntent().getStringExtra("SELECTED_CARD_ID"));
        if (card != null) {
            cardId = card.optString("id");
            binding.nameEdit.setText(card.optString("name", ""));
            binding.numberEdit.setText(card.optString("number", ""));
            // A type not found in CARD_TYPES leaves the spinner at its first entry.
            for (int i = 0; i < CARD_TYPES.length; i++) {
                if (CARD_TYPES[i].equals(card.optString("type"))) {
                    binding.typeSpinner.setSelection(i);
                }
            }
        } else {
            // A new card has no cardId to delete, so the delete button is hidden.
            binding.deleteButton.setVisibility(View.GONE);
        }
        binding.saveButton.setOnClickListener(this::onSaveClick);
        binding.deleteButton.setOnClickListener(this::onDeleteClick);
    }

    private void onSaveClick(View view) {
        // The name may be empty; only the number is required.
        String name = binding.nameEdit.getText().toString().trim();
        String number = binding.numberEdit.getText().toString().trim();
        // Because of the trim, a number made only of spaces counts as missing.
        if (number.isEmpty()) {
            binding.invalidText.setText(R.string.travelcard_number_missing);
            binding.invalidText.setVisibility(View.VISIBLE);
            return;
        }
        binding.invalidText.setVisibility(View.GONE);
        // getSelectedItemPosition returns -1 when nothing is selected; Math.max turns that into 0,
        // so the first type is used.
        String type = CARD_TYPES[Math.max(0, binding.typeSpinner.getSelectedItemPosition())];
        showLoading();
        if (cardId == null) {
            AppSession.getInstance().getProductCache().addCard(name, number, type, this::onCardsChanged);
        } else {
            AppSession.getInstance().getProductCache().editCard(cardId, name, number, type, this::onCardsChanged);
        }
    }

    private void onDeleteClick(View view) {
        AlertDialogs.showConfirmDialog(getSupportFragmentManager(), 0, R.string.travelcard_delete_confirm,
                R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, this::onDeleteConfirmed);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Only the positive button deletes; cancelling leaves the card as it is.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            showLoading();
            AppSession.getInstance().getProductCache().deleteCard(cardId, this::onCardsChanged);
        }
    }

    /**
     * Shared by add, edit and delete. The returned card list is not used here.
     */
    private void onCardsChanged(JSONArray cards, ApiResponse error) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (error != null) {
            // On an error the screen stays open with the form as entered, so the user can try
            // again.
            ErrorDialogHandler.show(getSupportFragmentManager(), this, error);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    private void showLoading() {
        // Guards against a second tap opening a second dialog while the first request is pending.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFactory.show(getSupportFragmentManager());
        }
    }
}
