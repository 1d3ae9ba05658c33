package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives a context the app language: the language the user chose (kept by core.UserSession in
 * its "session" preferences under "language"), else the device's.
 */
public class LocaleContextWrapper {

    /**
     * Makes the chosen language the default locale and returns a context whose resources use it.
     * The resources of the given context are updated as well, so a call that ignores the result
     * still switches them. A context that already has the locale comes back unchanged.
     */
    @SuppressWarnings("deprecation")
    public static Context wrap(Context context) {
        if (context == null) {
            return null;
        }
        String language = context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("language", "");
        if (language != null && !language.isEmpty() && !language.equals(Locale.getDefault().getLanguage())) {
            Locale.setDefault(new Locale(language));
        }
        Locale locale = Locale.getDefault();
        Resources resources = context.getResources();
        Configuration current = resources.getConfiguration();
        if (locale.equals(current.locale)) {
            return context;
        }
        Configuration config = new Configuration(current);
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
