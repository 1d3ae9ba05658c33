/*
 * Converts dp with the platform's TypedValue and the context's display metrics, e.g. 16 dp at
 * density 2.0 gives 32 px.
 */
package util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen size conversions.
 */
public class DisplayUtils {

    /**
     * Pixels for a size in dp on this screen.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
