/*
 * Separator row with nothing to bind; its whole look comes from the layout.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row of type "line": a separator; the layout draws it.
 */
public class DisplayLineLayout extends DisplayItemView {

    public DisplayLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds nothing, since the separator carries no data.
     */
    public void setup() {
    }
}
