package validation;

/**
 * The text must not be empty or blank.
 */
public class EmptyFieldValidator extends FieldValidator {

    public EmptyFieldValidator(String message) {
        super(message);
    }

    @Override
    protected boolean isValidText(String text) {
        return !text.trim().isEmpty();
    }
}
