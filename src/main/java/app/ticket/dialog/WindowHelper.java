/*
 * Two static steps that every dialog here runs around setContentView: dimming first, then sizing.
 * Both do nothing for a Dialog that has no window.
 */
package app.ticket.dialog;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up shared by the app's dialogs: prepare before setContentView, finish after it.
 */
public class WindowHelper {

    /**
     * The screen behind the dialog is dimmed.
     */
    public static void prepare(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A half dim: 0 would leave the background unchanged and 1 would black it out.
        window.setDimAmount(0.5f);
    }

    /**
     * The dialog takes 90 % of the screen width and the height its content needs.
     */
    public static void finish(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The cast truncates the float product. For example, a width of 1080 px gives 972, and
        // 1081 px also gives 972 (from 972.9).
        int width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
