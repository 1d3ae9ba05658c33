/*
 * Builds map marker icons from colour resources.
 */
package markers;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Map marker icons in the app's colours.
 */
public class MarkerIcons {

    /**
     * The standard map pin in the hue of a colour resource (e.g. R.color.green).
     */
    public static BitmapDescriptor fromColor(Context context, int colorRes) {
        float[] hsv = new float[3];
        Color.colorToHSV(ContextCompat.getColor(context, colorRes), hsv);
        // Only the hue is kept, in degrees from 0 to 360, so saturation and brightness are lost;
        // e.g. pure green gives hue 120, while grey or white give hue 0, a red pin.
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }
}
