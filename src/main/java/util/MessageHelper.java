package util;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages at the bottom of a screen (a Snackbar).
 */
public class MessageHelper {
    private static final MessageHelper instance = new MessageHelper();

    public static MessageHelper getInstance() {
        return instance;
    }

    /**
     * duration is a Snackbar length (-1 short, 0 long, -2 until dismissed). anchorViewId, when
     * not -1, is a view of the activity the message is shown above (e.g. a bottom bar).
     */
    public void show(Activity activity, String message, int duration, int anchorViewId) {
        if (activity == null || message == null || message.isEmpty()) {
            return;
        }
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(root, message, duration);
        if (anchorViewId != View.NO_ID) {
            View anchor = activity.findViewById(anchorViewId);
            if (anchor != null) {
                snackbar.setAnchorView(anchor);
            }
        }
        snackbar.show();
    }
}
