/*
 * Failure variant of the validation result dialog: it supplies the error icon and the red message
 * colour to the base class.
 */
package app.ticket.dialog;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * A ticket the server refused; the message says why.
 */
public class ValidationFailureDialog extends ValidationResultDialog {

    @Override
    protected int getIcon() {
        return R.drawable.round_error_outline_black_48;
    }

    @Override
    protected int getMessageColor() {
        return R.color.red;
    }
}
