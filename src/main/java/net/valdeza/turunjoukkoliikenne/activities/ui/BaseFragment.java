package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.fragment.app.Fragment;

import h8.CacheRule;
import h8.ProfileInfo;

/**
 * Base class for tab fragments. Every hook is a no-op by default, isRefreshable returns false, and
 * setListener ignores its argument.
 */
public abstract class BaseFragment extends Fragment {
    private int tabIndex;

    public void onShow() {
    }

    public void onHide() {
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Returns a plain CacheRule unless a subclass overrides it.
     */
    public CacheRule createDefaultItem() {
        return new CacheRule();
    }

    public void onRefresh() {
    }

    public boolean isRefreshable() {
        return false;
    }

    public synchronized void update() {
    }

    public void onReady() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onAppBarChanged(boolean changingTo, int statusBarHeight) {
    }

    public void setTabIndex(int idx) {
        tabIndex = idx;
    }

    void setListener(UpdateListener parent) {
    }

    public void onResponse(ProfileInfo root) {
    }

    public interface UpdateListener {
        void onUpdate();
    }
}
