/*
 * Shows an HTML text with optional left and right icons. It also holds the static setIcon helper,
 * which the icon-set and image rows use as well to load pictures through an ActionHandler.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import org.json.JSONObject;

import model.CacheRule;
import net.milafen.oulunjoukkoliikenne.R;
import util.ActionHandler;

/**
 * Row of type "text": {"text": HTML, "left-icon": image address?, "right-icon": image address?}.
 * An icon shows only when its address is given.
 */
public class DisplayTextLayout extends DisplayItemView {
    private TextView textView;
    private ImageView leftIcon;
    private ImageView rightIcon;

    public DisplayTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.display_text);
        leftIcon = findViewById(R.id.display_left_icon);
        rightIcon = findViewById(R.id.display_right_icon);
    }

    public void setup(JSONObject row, CacheRule ticket, ActionHandler handler, ActionHandler.ActionListener listener) {
        // Legacy HTML mode turns the markup into styled text; a missing text gives an empty view.
        textView.setText(HtmlCompat.fromHtml(row.optString("text", ""), HtmlCompat.FROM_HTML_MODE_LEGACY));
        setIcon(leftIcon, row.optString("left-icon", ""), handler, listener);
        setIcon(rightIcon, row.optString("right-icon", ""), handler, listener);
    }

    /**
     * Hides the view when there is no address or no handler. Otherwise the view is made visible
     * first, and a bitmap returned at once is shown; on null the view keeps its current image.
     */
    static void setIcon(ImageView view, String url, ActionHandler handler, ActionHandler.ActionListener listener) {
        if (url.isEmpty() || handler == null) {
            view.setVisibility(GONE);
            return;
        }
        view.setVisibility(VISIBLE);
        Bitmap cached = handler.loadImage(url, view, 0, listener);
        if (cached != null) {
            view.setImageBitmap(cached);
        }
    }

    public ImageView getLeftIconImageView() {
        return leftIcon;
    }

    public ImageView getRightIconImageView() {
        return rightIcon;
    }
}
