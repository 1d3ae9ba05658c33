/*
 * Builds a checkbox list of tag values from the stored alerts JSON, lets the user narrow it by
 * typing, and reports taps to a listener. The constructor reads "tag_groups" from the alerts data,
 * collects a (key, label) pair for the values of each requested subject, sorts the pairs by label
 * and shows all of them. The filter then replaces filteredItems with the pairs whose label
 * contains the query. selectedSubjects is shared with the caller and read each time a row is
 * bound, so the caller's changes show on the next rebind. When nothing matches, one row shows a
 * no-content message.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import storage.AppDataStore;

import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONObject;

import util.LanguageUtils;

public class SubjectSearchAdapter extends RecyclerView.Adapter<SubjectSearchAdapter.SubjectViewHolder> implements Filterable {

    /**
     * What the list shows. It starts as the same list object as allItems, and publishResults
     * replaces it.
     */
    private List<Pair<String, String>> filteredItems = new ArrayList<>();
    /**
     * Every pair the constructor collected, with the key first and the display label second,
     * sorted by label.
     */
    private List<Pair<String, String>> allItems = new ArrayList<>();
    private final OnSubjectSelectedListener listener;
    /**
     * Held by reference, not copied; bindItem checks it for each row.
     */
    private final List<String> selectedSubjects;

    private JSONObject data;
    private Filter filter;

    public interface OnSubjectSelectedListener {
        void onSubjectSelected(String subject);
    }

    public SubjectSearchAdapter(OnSubjectSelectedListener listener, List<String> subjects,
                                List<String> selectedSubjects) {
        this.selectedSubjects = selectedSubjects;
        this.listener = listener;

        data = getAlertsJson();

        String language = LanguageUtils.getLanguage();

        // Alerts not stored yet, unreadable or without tag groups list nothing.
        JSONObject tag_groups = data != null ? data.optJSONObject("tag_groups") : null;

        // With exactly one subject, every value of that group is listed. With several subjects, or
        // none, only values already in selectedSubjects are listed. For example, subjects
        // ["lines","stops"] with selectedSubjects ["5"] list only key "5", wherever it occurs.
        boolean tagGroupItemSearch = true;

        if (subjects.size() == 1) {
            tagGroupItemSearch = false;
        }

        for (String subject : subjects) {
            JSONObject tag_group = tag_groups != null ? tag_groups.optJSONObject(subject) : null;
            if (tag_group != null) {
                try {
                    JSONObject values = tag_group.optJSONObject("values");
                    // A group without a "values" object, or a value that is not an object, ends
                    // this group's loop in the catch below. Pairs already added for that group are
                    // kept.
                    Iterator<String> keys = values.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (tagGroupItemSearch)
                        {
                            if (selectedSubjects.contains(key)) {
                                JSONObject details = values.getJSONObject(key);
                                // The label falls back from the app-language entry, to the first
                                // entry of the value object, to the key itself. For example,
                                // {"fi":"Linja 5"} with language "en" gives "Linja 5", and {}
                                // gives the key.
                                String label = details.optString(language, "");
                                // tag group language selection is missing language, but value has some other language.
                                if (label.isEmpty() && details.keys().hasNext()) {
                                    label = details.optString(details.keys().next());
                                }
                                if (label.isEmpty()) {
                                    label = key;
                                }
                                allItems.add(new Pair<>(key, label));
                            }
                        }
                        else
                        {
                            JSONObject details = values.getJSONObject(key);
                            String label = details.optString(language, "");
                            // tag group language selection is missing language, but value has some other language.
                            if (label.isEmpty() && details.keys().hasNext()) {
                                label = details.optString(details.keys().next());
                            }
                            if (label.isEmpty()) {
                                label = key;
                            }
                            allItems.add(new Pair<>(key, label));
                        }
                    }
                } catch (Exception ex) {
                    Log.e("SiSearchAdapter", "" + ex);
                }
            }
        }

        // String.compareTo orders by UTF-16 code unit, so the sort is case-sensitive: "Zoo" comes
        // before "apple".
        Collections.sort(allItems, (a, b) -> compareByLabel(a, b));

        filteredItems = allItems;
        notifyDataSetChanged();
    }

    private JSONObject readAlertsJson() {
        return AppDataStore.getInstance().readJson(getAlertsFile());
    }

    /**
     * The file is read only while data is still null, so a failed read leaves data null and the
     * next call tries again.
     */
    private JSONObject getAlertsJson() {
        if (data == null) {
            final JSONObject alert_data = readAlertsJson();
            if (alert_data != null) {
                data = alert_data;
            }
        }
        return data;
    }

    private File getAlertsFile() {
        return AppDataStore.getInstance().getFile("alerts.json");
    }

    /**
     * Orders pairs by their second element, the label, in natural String order.
     */
    private static int compareByLabel(Pair<String, String> a, Pair<String, String> b) {
        if ( b != null || a != null ) {
            if ( b.second != null || a.second != null )
                return  a.second.compareTo(b.second);
        }
        return 0;
    }

    /**
     * The same filter on every call, so a newer query drops an older one still pending and the
     * results arrive in the order typed.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter runs performFiltering on a worker thread, so this method only
                // builds a new list and never touches filteredItems.
                FilterResults results = new FilterResults();
                List<Pair<String, String>> filtered = new ArrayList<>();

                if (allItems == null) {
                    allItems = new ArrayList<>(filteredItems);
                }

                // Matching is a case-insensitive substring test on the label: query "lin" matches
                // "Linja 5". A null or empty query returns allItems itself, not a copy.
                if (constraint != null && constraint.length() != 0) {
                    String input = constraint.toString().toLowerCase();
                    for (Pair<String, String> item : allItems) {
                        String label = item.second;
                        String lowerLabel = label.toLowerCase(Locale.getDefault());
                        if (lowerLabel.contains(input)){
                            filtered.add(item);
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                } else {
                    results.count = allItems.size();
                    results.values = allItems;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, so swapping the shown list and notifying
                // here stays in step with binding.
                filteredItems = (List<Pair<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    @Override
    public int getItemCount() {
        // Reports one placeholder row when nothing is shown, so onBindViewHolder draws the empty
        // state at position 0.
        if (filteredItems.size() == 0){
            return 1;
        }else{
            return filteredItems.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, and onCreateViewHolder passes it
        // straight to inflate.
        return R.layout.list_item_si_subject_search_item;
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
        if ( filteredItems.size() == 0 ) {
            holder.showEmptyState();
        }else {
            Pair<String, String> pair = filteredItems.get(position);
            holder.bindItem(pair);
        }
    }

    @NonNull
    @Override
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // Explicit params make each row fill the list's width and wrap its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new SubjectViewHolder(view);
    }

    public class SubjectViewHolder extends RecyclerView.ViewHolder {

        final TextView keyText;
        final CheckBox checkBox;

        public SubjectViewHolder(@NonNull View itemView) {
            super(itemView);

            keyText = itemView.findViewById(R.id.key);
            checkBox = itemView.findViewById(R.id.title);

            // This check only covers the layout's initial text. bindItem sets the real checked
            // state each time a row is bound.
            boolean checked = selectedSubjects.contains(keyText.getText().toString());
            checkBox.setChecked(checked);
            // A tap toggles the box itself and reports the key. Updating selectedSubjects is left
            // to the listener.
            checkBox.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            if (listener != null) {
                // The key comes from the hidden keyText that bindItem fills, so the listener
                // receives the key and never the label.
                String subject = keyText.getText().toString();
                listener.onSubjectSelected(subject);
            }
        }

        public void showEmptyState() {
            // keyText is reused to show the message. bindItem hides it again when a recycled
            // holder gets a real item.
            keyText.setText(itemView.getContext().getString(R.string.no_content));
            keyText.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
        }

        public void bindItem(Pair<String, String> item) {
            // Both visibilities are reset because one holder can be recycled between the empty
            // state and real items.
            checkBox.setVisibility(View.VISIBLE);
            keyText.setVisibility(View.GONE);
            String key = item.first;
            String label = item.second;
            keyText.setText(key);
            checkBox.setText(label);

            // set checked if selected
            boolean checked = selectedSubjects.contains(key);
            checkBox.setChecked(checked);
        }
    }
}
