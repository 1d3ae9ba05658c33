/*
 * Groups separate static helpers: tinting drawables in place, finding the locale of the app
 * language, and building texts for prices, validity durations and date-times from resources and
 * java.text formats. The only helper that another one uses is getLocale, which formatTime calls.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Texts for prices, times and durations, and icon tinting.
 */
public class FormatUtils {

    /**
     * Tints every drawable of the array (e.g. a TextView's compound drawables); nulls are skipped.
     */
    public static void tintDrawables(Drawable[] drawables, int color) {
        if (drawables == null) {
            return;
        }
        for (Drawable drawable : drawables) {
            tintDrawable(drawable, color);
        }
    }

    /**
     * color is a colour value, not a resource id. A null drawable is ignored.
     */
    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so other drawables loaded from the same
            // resource keep their colour.
            drawable.mutate().setTint(color);
        }
    }

    /**
     * The locale of the context's resources (the app language).
     */
    public static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        // The first locale of the configuration's list, which is the one resources are resolved
        // with.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Two decimals and the currency symbol, e.g. 2.8 and "EUR" give "2.80 €" ("2,80 €" in
     * Finnish). A null price counts as 0.
     */
    public static String formatPrice(Number price, String currency) {
        double value = price != null ? price.doubleValue() : 0.0;
        String symbol = new CurrencyFormatter().getSymbol(currency);
        // E.g. 12.5 gives "12.50"; the decimal separator comes from the default locale.
        String text = String.format(Locale.getDefault(), "%.2f", value);
        // An empty symbol, from a null, empty or unknown code without a symbol, leaves only the
        // number, e.g. "2.80".
        return symbol.isEmpty() ? text : text + " " + symbol;
    }

    /**
     * A duration in seconds as whole days, hours or minutes, e.g. 5400 gives "90 minutes".
     */
    public static String formatValidity(Context context, long seconds) {
        // Integer division drops leftover seconds, e.g. 90 gives 1 minute and 59 gives 0 minutes.
        long minutes = seconds / 60;
        // Whole days are checked first: 172800 s is 2880 min, which divides by 1440 and gives 2
        // days; 7200 s is 120 min and gives 2 hours.
        if (minutes > 0 && minutes % (60 * 24) == 0) {
            int days = (int) (minutes / (60 * 24));
            return context.getResources().getQuantityString(R.plurals.validity_days, days, days);
        }
        if (minutes > 0 && minutes % 60 == 0) {
            int hours = (int) (minutes / 60);
            return context.getResources().getQuantityString(R.plurals.validity_hours, hours, hours);
        }
        // Also reached for zero or negative input, e.g. -120 s gives -2 minutes.
        return context.getResources().getQuantityString(R.plurals.validity_minutes, (int) minutes, (int) minutes);
    }

    /**
     * A point in time (ms since 1970) as a short local date and time.
     */
    public static String formatTime(Context context, long time) {
        Locale locale = getLocale(context);
        // SHORT style for both date and time, in the locale of the app language, with the device's
        // default time zone.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(new Date(time));
    }

    /**
     * Travel card types have no look of their own in this app, so the list keeps its default
     * style for every type.
     */
    public static void applyCardStyle(String cardType, Activity activity) {
    }
}
