/*
 * Fills a list view with region configs held as Properties, labelling each in the session language
 * and adding start and end icons for the detected and the current region.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Properties;

import net.milafen.oulunjoukkoliikenne.R;

import core.AppSession;

/**
 * Lists regions by their name in the app's language. The region in use is marked with a check,
 * the device's region with a location mark.
 */
public class RegionAdapter extends ArrayAdapter<Properties> {
    private final Properties current;
    private final Properties detected;

    public RegionAdapter(Context context, ArrayList<Properties> regions, Properties current, Properties detected) {
        super(context, android.R.layout.simple_list_item_1, regions);
        this.current = current;
        this.detected = detected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Properties region = getItem(position);
        String language = AppSession.getInstance().getCurrentLanguage();
        // The name lookup falls back in order: "name_<language>", then "name", then the region
        // code, then ""; e.g. with language "fi" and only "name" set, "name" is shown.
        view.setText(region.getProperty("name_" + language, region.getProperty("name", region.getProperty("region", ""))));
        // Both marks compare references, so current and detected must be the very objects held in
        // the list; an equal copy gets no icon. Passing 0 clears a drawable left on a recycled
        // view.
        int start = region == detected ? R.drawable.ic_location_dot_light : 0;
        int end = region == current ? R.drawable.ic_check_circle : 0;
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, 0, end, 0);
        return view;
    }
}
