/*
 * Builds one square ImageView per address in the row's "icons" array, and loads each through the
 * shared DisplayTextLayout.setIcon.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import util.ActionHandler;

/**
 * Row of type "iconset": {"icons": [image address, ...]}, shown side by side.
 */
public class DisplayIconSetLayout extends DisplayItemView {

    public DisplayIconSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(JSONObject row, ActionHandler handler, ActionHandler.ActionListener listener) {
        // Drops the icons of an earlier setup so they are not repeated.
        removeAllViews();
        JSONArray icons = row.optJSONArray("icons");
        // Without an "icons" array, the row stays empty.
        if (icons == null) {
            return;
        }
        // Icons are 32dp squares with a quarter of that as margin on each side; at density 3.0
        // that is 96 px icons with 24 px margins.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        for (int i = 0; i < icons.length(); i++) {
            ImageView icon = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 4, 0, size / 4, 0);
            addView(icon, params);
            // An empty address or a null handler makes this icon GONE, so it takes no space in the
            // row.
            DisplayTextLayout.setIcon(icon, icons.optString(i, ""), handler, listener);
        }
    }
}
