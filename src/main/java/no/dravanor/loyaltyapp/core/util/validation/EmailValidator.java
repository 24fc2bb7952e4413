/*
 * A null value is invalid; otherwise the whole string must match Android's e-mail pattern.
 */
package no.dravanor.loyaltyapp.core.util.validation;

import android.util.Patterns;

/**
 * Validates that the value is an e-mail address.
 */
public final class EmailValidator extends StringValidator {
    @Override
    public boolean isValid(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
