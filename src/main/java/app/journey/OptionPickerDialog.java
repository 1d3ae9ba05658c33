/*
 * Shows a dialog that lists the values of one option object and reports the tapped value to a
 * listener. setOptions stores the option, the preselected value and the filters. refreshOptions
 * then takes the option's "name" as the title and its "values" array as the rows the adapter
 * reads. It does nothing until onCreateView has created the adapter, and onCreateView calls it
 * itself, so data set earlier still appears. Rows and clicks use the same test: a value's "value"
 * string is compared with each filter's entry under the option's "key". Only matching rows keep
 * their normal colours, and only they can be picked.
 */
package app.journey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.binding.ListItemOptionBinding;
import app.ui.binding.PurchaseOptionDialogBinding;

public class OptionPickerDialog extends DialogFragment {
    /**
     * Receives the whole option object and the chosen element of its "values" array.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(JSONObject key, JSONObject optionValue);
    }

    private PurchaseOptionDialogBinding binding;
    private OptionAdapter optionAdapter = null;
    /**
     * Rows currently shown, indexed by list position. It is replaced on each refresh by the
     * option's "values" array, or by an empty array when there is none.
     */
    private JSONArray options = new JSONArray();
    private JSONObject selectedOption = null; // includes list of values
    private JSONObject preselectedOption = null;
    /**
     * An empty array turns filtering off, so every row keeps its normal colours and can be picked.
     */
    private JSONArray optionFilters = new JSONArray();
    private OnOptionSelectedListener selectionListener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppCompatDialogStyle);
        // The transparent background lets the inflated layout draw its own frame. requestFeature
        // has to run before any content is set. Any exception here is swallowed so a dialog is
        // still returned.
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }
        return dialog;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        binding = PurchaseOptionDialogBinding.inflate(inflater, container, false);
        // The adapter must exist before refreshOptions, because refreshOptions skips all work
        // while optionAdapter is null.
        optionAdapter = new OptionAdapter();
        binding.list.setAdapter(optionAdapter);
        binding.list.setOnItemClickListener(this::onOptionClicked);
        refreshOptions();
        return binding.getRoot();
    }

    /**
     * Here "allowed" becomes true when some filter matches. Only then does the click go through.
     * For example, key "zone" with filter {"zone":"A"} allows value "A".
     */
    private void onOptionClicked(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same options array the adapter draws, so the clicked row and
        // the reported value stay in step.
        JSONObject selValue = options.optJSONObject(position);
        // when filters are given, only options matching one of them can be selected
        if (optionFilters.length() > 0) {
            boolean allowed = false;
            for (int i = 0; i < optionFilters.length(); i++) {
                JSONObject filter = optionFilters.optJSONObject(i);
                // Without a "key" on the option, the filters are looked up under the empty name,
                // and optString gives "" for a missing entry.
                String key = selectedOption.optString("key", "");
                if (selValue.optString("value").equals(filter.optString(key))) {
                    allowed = true;
                    break;
                }
            }
            if (!allowed) {
                return;
            }
        }
        // Without a listener the click is ignored and the dialog stays open. With one, the
        // listener runs before the dialog closes.
        if (selectionListener != null) {
            selectionListener.onOptionSelected(selectedOption, selValue);
            dismiss();
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener l) {
        selectionListener = l;
    }

    /**
     * May be called before the view exists. Then refreshOptions does nothing until onCreateView
     * calls it. filters must not be null.
     */
    public void setOptions(JSONObject selOption, JSONObject preselOptions, JSONArray filters) {
        selectedOption = selOption;
        preselectedOption = preselOptions;
        optionFilters = filters;
        refreshOptions();
    }

    public void refreshOptions() {
        // Both conditions are needed: the adapter only exists after onCreateView, and there is
        // nothing to show before setOptions.
        if ((optionAdapter != null) && (selectedOption != null)) {
            String optName = selectedOption.optString("name", "");
            binding.title.setText(optName);
            JSONArray arr = selectedOption.optJSONArray("values");
            options = (arr != null) ? arr : new JSONArray();
            optionAdapter.notifyDataSetChanged();
        }
    }

    private class OptionAdapter extends BaseAdapter {
        /**
         * Normal text colours, captured from the first filtered row before it is greyed. Zero
         * means not captured yet. They are used to restore rows that match a filter.
         */
        int defaultNameColor = 0;
        int defaultDescColor = 0;

        @Override
        public int getCount() {
            return options.length();
        }

        @Override
        public Object getItem(int position) {
            return options.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Every position inflates a fresh row and ignores the recycled view, so no colour or
            // icon state carries over between rows.
            ListItemOptionBinding rowBinding =
                    ListItemOptionBinding.inflate(LayoutInflater.from(parent.getContext()));
            View row = rowBinding.getRoot();
            Context context = getContext();
            Drawable unSelectedImg = ContextCompat.getDrawable(context, R.drawable.ic_circle);
            Drawable selectedImg = ContextCompat.getDrawable(context, R.drawable.ic_check_circle);

            String cardSelectedText = getResources().getString(R.string.card_selected_text);
            JSONObject opt = options.optJSONObject(position);
            if (opt != null) {
                String name = opt.optString("name", "");
                String descr = opt.optString("description", "");
                rowBinding.title.setText(name);

                if (!descr.isEmpty()) {
                    rowBinding.meta.setText(descr);
                    rowBinding.meta.setVisibility(View.VISIBLE);
                } else {
                    rowBinding.meta.setVisibility(View.GONE);
                }
            }
            // Use selected or deselected image depending on state
            rowBinding.checkImage.setImageDrawable(unSelectedImg);
            rowBinding.checkImage.setContentDescription("");
            if (preselectedOption != null) {
                // check if this option is the preselected one
                String value = opt.optString("value");
                if (preselectedOption.optString("value").equals(value)) {
                    rowBinding.checkImage.setImageDrawable(selectedImg);
                    rowBinding.checkImage.setContentDescription(cardSelectedText);
                } else {
                    rowBinding.checkImage.setImageDrawable(unSelectedImg);
                    rowBinding.checkImage.setContentDescription("");
                }
            }
            // grey out the option unless it matches one of the filters
            if (optionFilters.length() > 0) {
                // The colours must be read before setTextColor overwrites them, or the disabled
                // colour would be saved as the default.
                if (defaultNameColor == 0) {
                    defaultNameColor = rowBinding.title.getCurrentTextColor();
                }
                if (defaultDescColor == 0) {
                    defaultDescColor = rowBinding.meta.getCurrentTextColor();
                }
                int disabledColor = ContextCompat.getColor(parent.getContext(), R.color.app_disabled_element);
                rowBinding.title.setTextColor(disabledColor);
                rowBinding.meta.setTextColor(disabledColor);
                for (int i = 0; i < optionFilters.length(); i++) {
                    JSONObject filter = optionFilters.optJSONObject(i);
                    String key = selectedOption.optString("key", "");
                    if (opt.optString("value").equals(filter.optString(key))) {
                        rowBinding.title.setTextColor(defaultNameColor);
                        rowBinding.meta.setTextColor(defaultDescColor);
                    }
                }
            }
            return row;
        }
    }
}
