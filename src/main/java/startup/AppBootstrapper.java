/*
 * Thin entry points around AppSession and ClientInitializer. setup and configure are instance
 * calls for when the app is created, and launch and restartWithUser are static calls for screens.
 * All of them act on shared singletons.
 */
package startup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import core.AppSession;

/**
 * Starts the app's session when the app is created, and starts it again where the screens ask
 * for a fresh start.
 */
public class AppBootstrapper {

    /**
     * Gives the session the app's context.
     */
    public void setup(Application app, Context base) {
        // The application object is preferred; the base context is used only when app is null.
        AppSession.getInstance().setContext(app != null ? app : base);
    }

    /**
     * Points the API client at the region in use.
     */
    public void configure(Context context) {
        ClientInitializer.initialize(context);
    }

    /**
     * A fresh start before a login by the user: the session takes that language and the client
     * is pointed at the region in use.
     */
    public static void launch(Context context, String language) {
        AppSession.getInstance().setContext(context);
        // The language is stored only when it is given and differs from the current one; "fi"
        // while the app already runs in "fi" writes nothing.
        if (language != null && !language.isEmpty() && !language.equals(AppSession.getInstance().getCurrentLanguage())) {
            AppSession.getInstance().getPreferences().setLanguage(language);
        }
        ClientInitializer.initialize(context);
    }

    /**
     * Starts the session again for the stored user after its data changed elsewhere: the client
     * is pointed at the region in use and what the session holds in memory is dropped, so the
     * user's data loads anew.
     */
    public static void restartWithUser(Activity activity, String userId) {
        ClientInitializer.initialize(activity);
        if (userId != null && !userId.isEmpty()) {
            // The cache is cleared only when a user id is given; the id is not used in any other
            // way.
            AppSession.getInstance().clearCache();
        }
    }
}
