package no.dravanor.loyaltyapp.core.util.validation;

import android.text.TextUtils;

/**
 * Validates that the value is not empty.
 */
public final class NotEmptyValidator extends StringValidator {
    @Override
    public boolean isValid(String value) {
        // null and "" are invalid; whitespace-only strings pass.
        return !TextUtils.isEmpty(value);
    }
}
