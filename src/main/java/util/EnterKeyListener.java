/*
 * Reacts to both Enter keys and calls the subclass's onEnter once per press, when the key is
 * released.
 */
package util;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that runs onEnter when the Enter key is released; other keys pass through.
 */
public abstract class EnterKeyListener implements View.OnKeyListener {

    public abstract void onEnter(View view);

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returning false lets every other key reach the view as usual.
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            onEnter(view);
        }
        // The key down is consumed too, so the field gets no new line.
        return true;
    }
}
