package validation;

import android.widget.EditText;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;

/**
 * The trimmed text must have at least minLength characters, e.g. 3 for a share code.
 */
public class TextInputValidator {
    private final String message;
    private final int minLength;

    public TextInputValidator(String message, int minLength) {
        this.message = message;
        this.minLength = minLength;
    }

    /**
     * Shows the message under the field when the text is too short and clears it otherwise.
     */
    public boolean isValid(ValidatorTextInputLayout layout) {
        EditText field = layout.getEditText();
        String text = field != null ? field.getText().toString().trim() : "";
        if (text.length() >= minLength) {
            layout.setError(null);
            return true;
        }
        layout.setError(message);
        return false;
    }
}
