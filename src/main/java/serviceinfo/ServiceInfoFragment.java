/*
 * Fetches the alerts document each time the tab becomes visible or is pulled to refresh. The
 * document is stored, filtered by the stored selections, and the rest is shown in a RecyclerView.
 * The alerts list is shared with the inner adapter, which reads it on every bind, so showAlerts
 * refills the list and notifies the adapter in one step. The binding exists only between
 * onCreateView and onDestroyView, so the network callback checks it, since the callback can arrive
 * after the view is gone.
 */
package serviceinfo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import api.NetworkRequest;
import app.ui.binding.ServiceUserchoiceBinding;
import core.AppSession;
import listeners.ServiceInfoListener;
import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoManageSubjectsActivity;
import storage.AppDataStore;

/**
 * The traffic tab: the service alerts of the alerts address ({"alerts": [{"title": {lang: text},
 * "text": {lang: text}, "tags": [key], ...}], "tag_groups": {...}}). With interests chosen
 * (srvInfoSelections) only the alerts tagged with one of them are listed. The alerts load when
 * the tab is shown; they are then kept as alerts.json, which the change check compares with, and
 * the listener hears that they were seen.
 */
public class ServiceInfoFragment extends BaseFragment {
    private ServiceUserchoiceBinding binding;
    private ServiceInfoListener serviceInfoListener;
    /**
     * Holds only the alerts that pass the filter. It outlives the view, so a recreated view shows
     * the last list until the next load.
     */
    private final ArrayList<JSONObject> alerts = new ArrayList<>();
    private final AlertsAdapter adapter = new AlertsAdapter();

    public void setServiceInfoListener(ServiceInfoListener listener) {
        serviceInfoListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ServiceUserchoiceBinding.inflate(inflater, container, false);
        binding.alertsList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.alertsList.setAdapter(adapter);
        // A pull-to-refresh runs the same load as showing the tab; onAlertsLoaded stops the
        // spinner.
        binding.swipeRefresh.setOnRefreshListener(this::loadAlerts);
        binding.manageSubjectsButton.setOnClickListener(v ->
                startActivity(new Intent(requireContext(), ServiceInfoManageSubjectsActivity.class)));
        binding.noSubjectsText.setText(R.string.no_messages_available_at_the_moment);
        // Hidden until a load leaves no alerts to show.
        binding.noSubjectsToFollow.setVisibility(View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            loadAlerts();
        }
    }

    private void loadAlerts() {
        String url = AppSession.getInstance().getAlertsUrl();
        // With no alerts address set, nothing is requested.
        if (url == null || url.isEmpty()) {
            return;
        }
        NetworkRequest request = new NetworkRequest(url, this::onAlertsLoaded);
        request.setCacheEnabled(false);
        request.start();
    }

    private boolean onAlertsLoaded(String body) {
        JSONObject json = null;
        try {
            // A null or unparsable body leaves json null. The stored copy, the list and the
            // listener are then left as they were, and only the spinner stops.
            json = body != null ? new JSONObject(body) : null;
        } catch (Exception e) {
            json = null;
        }
        if (json != null) {
            AppDataStore store = AppDataStore.getInstance();
            // The whole response is saved before filtering, so alerts.json holds every alert, not
            // only the followed ones.
            store.writeJson(store.getFile("alerts.json"), json);
            showAlerts(json.optJSONArray("alerts"));
            // The listener is told only after a successful parse, once the alerts are both stored
            // and shown.
            if (serviceInfoListener != null) {
                serviceInfoListener.onAlertsSeen();
            }
        }
        if (binding != null) {
            binding.swipeRefresh.setRefreshing(false);
        }
        return true;
    }

    private void showAlerts(JSONArray list) {
        // The selections are read on every load, so interests changed in the manage screen take
        // effect at the next visit.
        ArrayList<?> selections = AppDataStore.castTo(AppDataStore.getInstance().get("srvInfoSelections"), ArrayList.class);
        alerts.clear();
        // A missing "alerts" array leaves the list empty, which shows the empty-state view.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject alert = list.optJSONObject(i);
            if (alert != null && isFollowed(alert, selections)) {
                alerts.add(alert);
            }
        }
        adapter.notifyDataSetChanged();
        if (binding != null) {
            binding.noSubjectsToFollow.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private static boolean isFollowed(JSONObject alert, ArrayList<?> selections) {
        // No selections means no filter, so every alert is listed.
        if (selections == null || selections.isEmpty()) {
            return true;
        }
        JSONArray tags = alert.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            // One shared tag is enough: tags ["bus", "tram"] with selections ["tram"] keep the
            // alert. Tags are compared as strings, so a selection stored as another type never
            // matches.
            if (selections.contains(tags.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text in the app's language, else in English, else in the first language given.
     */
    private static String localized(JSONObject texts) {
        // A missing or empty text map shows as an empty string.
        if (texts == null || texts.length() == 0) {
            return "";
        }
        String language = AppSession.getInstance().getCurrentLanguage();
        if (texts.has(language)) {
            return texts.optString(language);
        }
        // With neither the app language nor "en" present, the first key the object yields is used;
        // {"sv": ...} alone gives the Swedish text.
        return texts.has("en") ? texts.optString("en") : texts.optString(texts.keys().next());
    }

    private class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertHolder> {

        class AlertHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView text;

            AlertHolder(LinearLayout row, TextView title, TextView text) {
                super(row);
                this.title = title;
                this.text = text;
            }
        }

        @NonNull
        @Override
        public AlertHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 16 dp in pixels for this screen, e.g. 32 px at a density of 2. Rows use the full
            // value left and right and half of it above and below.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            // RecyclerView.LayoutParams make the row fill the list's width.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(parent.getContext());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(parent.getResources().getColor(R.color.primaryTextColor));
            TextView text = new TextView(parent.getContext());
            text.setTextColor(parent.getResources().getColor(R.color.secondaryTextColor));
            row.addView(title);
            row.addView(text);
            return new AlertHolder(row, title, text);
        }

        @Override
        public void onBindViewHolder(@NonNull AlertHolder holder, int position) {
            // Binding reads the shared alerts list by position, so the list must not change
            // without a notify call.
            JSONObject alert = alerts.get(position);
            holder.title.setText(localized(alert.optJSONObject("title")));
            holder.text.setText(localized(alert.optJSONObject("text")));
        }

        @Override
        public int getItemCount() {
            return alerts.size();
        }
    }
}
