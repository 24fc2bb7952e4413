package no.dravanor.loyaltyapp.core.util.validation;

/**
 * Validates that the value is exactly 4 characters long.
 */
public final class FourCharValidator extends StringValidator {
    private static final int EXPECTED_AMOUNT_OF_CHARS = 4;

    @Override
    public boolean isValid(String value) {
        // Counts UTF-16 chars, not digits or letters; null throws.
        return value.length() == EXPECTED_AMOUNT_OF_CHARS;
    }
}
