package validation;

import android.widget.EditText;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;

/**
 * A check on the text of an input field. validate shows the message under the field when the
 * check fails and clears it when it passes.
 */
public abstract class FieldValidator {
    private final String message;

    protected FieldValidator(String message) {
        this.message = message;
    }

    protected abstract boolean isValidText(String text);

    public boolean validate(ValidatorTextInputLayout layout) {
        EditText field = layout.getEditText();
        String text = field != null ? field.getText().toString() : "";
        if (isValidText(text)) {
            layout.setError(null);
            return true;
        }
        layout.setError(message);
        return false;
    }
}
