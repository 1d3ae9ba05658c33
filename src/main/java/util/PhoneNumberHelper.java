package util;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Phone numbers as the server takes them: international form such as "+358401234567".
 */
public class PhoneNumberHelper {
    /**
     * The country code of the app's region (Finland).
     */
    private static final String COUNTRY_PREFIX = "+358";

    /**
     * What a new phone field starts with.
     */
    public String getInitialNumber() {
        return COUNTRY_PREFIX;
    }

    /**
     * Drops spaces, dashes and brackets and puts the number in international form: "00" becomes
     * "+", and a leading "0" is replaced by the country code ("040 123 4567" gives
     * "+358401234567").
     */
    public String normalize(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[\\s\\-()./]", "");
        if (digits.startsWith("00")) {
            return "+" + digits.substring(2);
        }
        if (digits.startsWith("0")) {
            return COUNTRY_PREFIX + digits.substring(1);
        }
        return digits;
    }

    /**
     * True for 7 to 15 digits after normalizing, with an optional leading "+". Otherwise the field
     * shows an error.
     */
    public boolean isValid(TextInputLayout layout) {
        EditText field = layout.getEditText();
        String number = normalize(field != null ? field.getText().toString() : "");
        if (number.matches("\\+?[0-9]{7,15}")) {
            layout.setError(null);
            return true;
        }
        layout.setError(layout.getContext().getString(R.string.text_validator_invalid_phone));
        return false;
    }
}
