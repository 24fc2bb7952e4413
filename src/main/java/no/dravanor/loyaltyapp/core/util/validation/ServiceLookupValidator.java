package no.dravanor.loyaltyapp.core.util.validation;

import no.dravanor.loyaltyapp.core.util.PhoneNumberParser;

/**
 * Performs validation based on PhoneNumberParser functionality: the value is valid
 * when it can be parsed to a non-null result.
 */
public final class ServiceLookupValidator extends StringValidator {
    @Override
    public boolean isValid(String value) {
        boolean isValid = false;

        // Both parser exceptions count as invalid; any other exception still propagates to the
        // caller.
        try {
            // A null parse result is also invalid.
            if (PhoneNumberParser.create().parse(value) != null) {
                isValid = true;
            }
        } catch (PhoneNumberParser.AmbiguousNumberException e) {
            isValid = false;
        } catch (PhoneNumberParser.InvalidNumberException e) {
            isValid = false;
        }

        return isValid;
    }
}
