/*
 * Exposes two of WebPageFragment's controls to outside callers.
 */
package app.journey;

/**
 * A help or about page: the "command" argument names the page ("help", "about").
 */
public class AboutFragment extends WebPageFragment {

    /**
     * Whether the page address carries the user's login.
     */
    public void setUserLogin(boolean userLogin) {
        // Read when the page address is built; the arguments read in onCreate overwrite a value
        // set before it.
        setUserLogin = userLogin;
    }

    /**
     * Loads the page when it becomes active and has not loaded yet.
     */
    public void setActive(boolean active) {
        onVisibilityChanged(active);
    }
}
