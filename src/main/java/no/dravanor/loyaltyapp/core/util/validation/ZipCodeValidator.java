/*
 * A null value is rejected. The whole string must match, so "0150" passes while "150" and "01500"
 * fail.
 */
package no.dravanor.loyaltyapp.core.util.validation;

/**
 * Validates that the value is a four-digit zip code.
 */
public final class ZipCodeValidator extends StringValidator {
    @Override
    public boolean isValid(String value) {
        return value != null && value.matches("[0-9]{4}");
    }
}
