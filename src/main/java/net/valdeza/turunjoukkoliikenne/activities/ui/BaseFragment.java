/*
 * Declares the calls shared by tab fragments: lifecycle and refresh hooks, back handling, ticket
 * and profile accessors, and a nested one-method UpdateListener interface. The only state is the
 * menu id, which setMenuId stores and getMenuId returns.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.fragment.app.Fragment;

import model.CacheRule;
import model.ProfileInfo;

/**
 * Base class for tab fragments. Every hook is a no-op by default, handleBackPressed returns false,
 * and setListener ignores its argument.
 */
public abstract class BaseFragment extends Fragment {
    private int menuId;

    public void release() {
    }

    public void clearProfile() {
    }

    public int getMenuId() {
        return menuId;
    }

    /**
     * Returns a new empty CacheRule on each call rather than null, so a caller of the base version
     * gets a usable object.
     */
    public CacheRule getSelectedTicket() {
        return new CacheRule();
    }

    public void refresh() {
    }

    public boolean handleBackPressed() {
        return false;
    }

    public synchronized void update() {
    }

    public void onReady() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void setActiveWithRefresh(boolean active, int refreshLevel) {
    }

    public void setMenuId(int id) {
        menuId = id;
    }

    void setListener(UpdateListener parent) {
    }

    public void setProfile(ProfileInfo root) {
    }

    public interface UpdateListener {
        void onUpdate();
    }
}
