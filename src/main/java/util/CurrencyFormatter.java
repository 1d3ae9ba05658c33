/*
 * Asks java.util.Currency for the symbol in the default locale and returns the code itself when it
 * is not a known ISO 4217 code.
 */
package util;

import java.util.Currency;

/**
 * Currency symbols for ISO 4217 codes.
 */
public class CurrencyFormatter {

    /**
     * "EUR" gives "€". An unknown or empty code comes back as it is.
     */
    public String getSymbol(String currencyCode) {
        if (currencyCode == null || currencyCode.isEmpty()) {
            return "";
        }
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception e) {
            return currencyCode;
        }
    }
}
