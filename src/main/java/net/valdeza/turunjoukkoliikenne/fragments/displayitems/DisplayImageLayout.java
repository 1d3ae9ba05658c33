/*
 * Shows one image from the row's "url", loaded through DisplayTextLayout.setIcon.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONObject;

import net.milafen.oulunjoukkoliikenne.R;
import util.ActionHandler;

/**
 * Row of type "image": {"url": image address}.
 */
public class DisplayImageLayout extends DisplayItemView {
    private ImageView imageView;

    public DisplayImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.display_image);
    }

    public void setup(JSONObject row, ActionHandler handler, ActionHandler.ActionListener listener) {
        // A missing url or a null handler hides the image entirely instead of leaving an empty
        // frame.
        DisplayTextLayout.setIcon(imageView, row.optString("url", ""), handler, listener);
    }
}
