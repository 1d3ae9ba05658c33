/*
 * Binds the head row of a ticket: an HTML title, an HTML subtitle and a logo fetched through the
 * ActionHandler. The subtitle view collapses when it has no text.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import org.json.JSONObject;

import net.milafen.oulunjoukkoliikenne.R;
import util.ActionHandler;

/**
 * Row of type "basic-main", the head of a ticket: {"title": HTML, "subtitle": HTML, "logo": image
 * address?}. Without a logo of its own the row shows the shop's "logo", else the app's logo.
 */
public class DisplayBasicShopItemLayout extends DisplayItemView {
    private ImageView logoView;
    private TextView titleView;
    private TextView subtitleView;

    public DisplayBasicShopItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = findViewById(R.id.display_shop_logo);
        titleView = findViewById(R.id.display_title);
        subtitleView = findViewById(R.id.display_subtitle);
    }

    public void setup(JSONObject row, JSONObject shopInfo, ActionHandler handler, ActionHandler.ActionListener listener) {
        // Legacy HTML mode turns the markup into styled text; a missing title leaves the view
        // empty.
        titleView.setText(HtmlCompat.fromHtml(row.optString("title", ""), HtmlCompat.FROM_HTML_MODE_LEGACY));
        String subtitle = row.optString("subtitle", "");
        subtitleView.setText(HtmlCompat.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // GONE rather than INVISIBLE, so an empty subtitle takes no space under the title.
        subtitleView.setVisibility(subtitle.isEmpty() ? GONE : VISIBLE);

        // Set before any load, so the app's logo shows when there is no address or no handler, and
        // a second setup never keeps the previous logo.
        logoView.setImageResource(R.drawable.logo_compact);
        // The row's key wins even when it is empty, so "logo": "" keeps the app's logo although
        // the shop has one.
        String logo = row.optString("logo", shopInfo != null ? shopInfo.optString("logo", "") : "");
        if (!logo.isEmpty() && handler != null) {
            // A non-null return is an image already at hand and is shown at once; on null the view
            // keeps the app's logo here.
            Bitmap cached = handler.loadImage(logo, logoView, 0, listener);
            if (cached != null) {
                logoView.setImageBitmap(cached);
            }
        }
    }
}
