package validation;

import android.util.Patterns;

/**
 * The text must look like an e-mail address. An empty field passes, so that an EmptyFieldValidator
 * in the same group reports it.
 */
public class EmailValidator extends FieldValidator {

    public EmailValidator(String message) {
        super(message);
    }

    @Override
    protected boolean isValidText(String text) {
        String trimmed = text.trim();
        return trimmed.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(trimmed).matches();
    }
}
