/*
 * Shows a labelled, formatted price for a price row.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.json.JSONObject;

import net.milafen.oulunjoukkoliikenne.R;
import util.FormatUtils;

/**
 * Row of type "price": {"label": text?, "price": number, "currency": code?}. The currency falls
 * back to the shop's "currency", then to EUR.
 */
public class DisplayPriceLayout extends DisplayItemView {
    private TextView labelView;
    private TextView valueView;

    public DisplayPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        labelView = findViewById(R.id.display_price_label);
        valueView = findViewById(R.id.display_price_value);
    }

    public void setup(JSONObject row, JSONObject shopInfo) {
        // Without a row label, the text of the string resource is used.
        labelView.setText(row.optString("label", getResources().getString(R.string.display_price_label)));
        // Takes the row's currency first, then the shop's, then EUR; for example, with no row
        // currency and a shop currency of SEK the result is SEK.
        String currency = row.optString("currency", shopInfo != null ? shopInfo.optString("currency", "EUR") : "EUR");
        // A missing price shows as zero instead of hiding the row.
        valueView.setText(FormatUtils.formatPrice(row.optDouble("price", 0), currency));
    }
}
