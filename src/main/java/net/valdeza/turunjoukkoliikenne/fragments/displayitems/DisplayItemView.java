/*
 * Base of all display rows. It stores the row's JSON, decides from the server clock whether the
 * row has expired, and shows or hides itself. Subclasses bind their own fields, and the host calls
 * isExpired and the show and hide methods.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONObject;

import clock.ServerClock;

/**
 * Root view of one display row of a ticket (the display_*.xml layouts). A row may carry
 * "show": {"from": ms, "to": ms} or "timer": {"from": ms, "to": ms} in server time; outside that
 * span the row counts as expired and is hidden. A missing "from" or "to" leaves that side open.
 */
public class DisplayItemView extends LinearLayout {
    private JSONObject displayField;

    public DisplayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayField(JSONObject field) {
        displayField = field;
    }

    /**
     * A row with no stored field never expires; otherwise now must fall inside both spans.
     */
    public boolean isExpired() {
        if (displayField == null) {
            return false;
        }
        long now = ServerClock.getInstance().now();
        return !isWithin(displayField.optJSONObject("show"), now)
                || !isWithin(displayField.optJSONObject("timer"), now);
    }

    private static boolean isWithin(JSONObject span, long now) {
        if (span == null) {
            return true;
        }
        // Zero or a negative value leaves that side open. The end is exclusive: with from 1000 and
        // to 2000, now 1999 is inside and now 2000 is expired.
        long from = span.optLong("from", 0);
        long to = span.optLong("to", 0);
        return (from <= 0 || now >= from) && (to <= 0 || now < to);
    }

    public void showContent() {
        setContentShown(true);
    }

    /**
     * The row also gets no height, since a list lays out hidden rows with their full size.
     */
    public void hideContent() {
        setContentShown(false);
    }

    private void setContentShown(boolean shown) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        // Before the view has layout params, only its visibility changes. setLayoutParams is
        // called only when the height differs, since each call requests a new layout.
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
        setVisibility(shown ? VISIBLE : GONE);
    }
}
