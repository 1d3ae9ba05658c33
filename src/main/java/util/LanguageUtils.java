package util;

import java.util.Locale;

/**
 * The language the app shows its texts in: the language of the default locale, which
 * LocaleContextWrapper sets from the user's choice and applies to every screen.
 */
public class LanguageUtils {

    /**
     * Two-letter code such as "fi" or "en".
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        return language.isEmpty() ? "en" : language;
    }
}
