/*
 * Draws a ticket's barcode into the row's image by handing the BarcodeSession a QrImageLoader for
 * that view, together with the ticket's account, code, format and value.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONObject;

import barcode.BarcodeSession;
import imaging.QrImageLoader;
import model.CacheRule;
import net.milafen.oulunjoukkoliikenne.R;

/**
 * Row of type "barcode": {"value": content, "content-type": barcode format}. Without both, the
 * ticket's own value and type are drawn.
 */
public class DisplayBarcodeLayout extends DisplayItemView {
    private ImageView imageView;

    public DisplayBarcodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.display_barcode_image);
    }

    /**
     * Draws nothing without a session or a ticket.
     */
    public void setBarcode(BarcodeSession session, JSONObject row, CacheRule ticket, int position) {
        if (session == null || ticket == null) {
            return;
        }
        // optString gives an empty string for a missing key, which the next check treats as
        // absent; the row itself must not be null.
        String value = row.optString("value");
        String contentType = row.optString("content-type");
        // If either key is missing, both values come from the ticket, so a value from the row is
        // never paired with the ticket's format.
        if (value.isEmpty() || contentType.isEmpty()) {
            value = ticket.getValue();
            contentType = ticket.getContentType(ticket.getType());
        }
        // Any change in ticket id, row position, revision or value gives a different id; for
        // example id t1, position 2, revision 5 and value abc give t1_2_5_abc.
        String cacheId = ticket.getId() + "_" + position + "_" + ticket.getRevision() + "_" + value;
        QrImageLoader loader = new QrImageLoader(getContext(), imageView, this, null);
        session.loadBarcode(loader, ticket.getAccount().getId(), ticket.getCode(), contentType, value, cacheId);
    }
}
