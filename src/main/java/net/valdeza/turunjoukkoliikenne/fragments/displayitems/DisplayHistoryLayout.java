/*
 * Binds a history row: a title, then a vertical list of icon-and-text lines built in code from the
 * HistoryEntry that HistoryEntry.create derives from the row and the ticket. The lines are rebuilt
 * on each setup call, and an empty value produces no line.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import model.CacheRule;
import model.HistoryEntry;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * Row of type "history": {"title": text?}; below the title one line each for the ticket's amount,
 * start, end and validity, those it has. Without a title the shop's name is shown.
 */
public class DisplayHistoryLayout extends DisplayItemView {
    private TextView titleView;
    private LinearLayout rowsView;

    public DisplayHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.display_history_title);
        rowsView = findViewById(R.id.display_history_rows);
    }

    public void setup(JSONObject row, JSONObject shopInfo, CacheRule ticket) {
        String shopName = shopInfo != null ? shopInfo.optString("name", "") : "";
        // The row's title wins, then the shop name, then empty text when there is no shop info.
        titleView.setText(row.optString("title", shopName));
        // Cleared first so that repeated setup calls replace the lines instead of stacking them.
        rowsView.removeAllViews();
        HistoryEntry entry = HistoryEntry.create(getContext(), row, ticket);
        // With no entry, only the title is shown.
        if (entry == null) {
            return;
        }
        addLine(R.drawable.amount, entry.getAmount());
        addLine(R.drawable.validfrom, entry.getValidFrom());
        addLine(R.drawable.validto, entry.getValidTo());
        addLine(R.drawable.validity, entry.getValidity());
    }

    /**
     * Builds one horizontal line: a square icon 20dp wide, a gap of half that, then the text.
     */
    private void addLine(int icon, String text) {
        if (text.isEmpty()) {
            return;
        }
        // Converts dp to pixels and truncates: at density 2.0 this gives 40 px, so the gap after
        // the icon is 20 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        ImageView iconView = new ImageView(getContext());
        iconView.setImageResource(icon);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.setMarginEnd(size / 2);
        line.addView(iconView, iconParams);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.primaryTextColor));
        line.addView(textView);
        rowsView.addView(line);
    }
}
