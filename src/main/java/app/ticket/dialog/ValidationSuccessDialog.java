/*
 * Success variant of the validation result dialog: it supplies the ic_check_circle icon and the
 * success colour to the base class.
 */
package app.ticket.dialog;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * A ticket the server accepted.
 */
public class ValidationSuccessDialog extends ValidationResultDialog {

    @Override
    protected int getIcon() {
        return R.drawable.ic_check_circle;
    }

    @Override
    protected int getMessageColor() {
        return R.color.validation_success;
    }
}
