package validation;

import java.util.ArrayList;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;

/**
 * Runs its validators in the order they were added and stops at the first that fails, so the
 * field shows that one's message.
 */
public class ValidatorGroup {
    private final ArrayList<FieldValidator> validators = new ArrayList<>();

    public void add(FieldValidator validator) {
        validators.add(validator);
    }

    public boolean validate(ValidatorTextInputLayout layout) {
        for (FieldValidator validator : validators) {
            if (!validator.validate(layout)) {
                return false;
            }
        }
        return true;
    }
}
