/*
 * Gives the start pages default hooks, so a page overrides only what it needs. Because onBack goes
 * through onCloseRequested by default, a page that overrides only that method also handles Back.
 */
package base;

import androidx.fragment.app.Fragment;

/**
 * A page of the app start. AppStartActivity shows one page at a time: it calls onActiveChanged
 * when the page is shown or hidden, and onBack when Back is pressed on it. Every hook does nothing
 * unless a page overrides it; Back asks to close the page.
 */
public abstract class BaseFragment extends Fragment {

    public void onActiveChanged(boolean active) {
    }

    public void onBack() {
        onCloseRequested();
    }

    public void onCloseRequested() {
    }
}
