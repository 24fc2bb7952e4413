package no.dravanor.loyaltyapp.core.util.validation;

/**
 * Abstract for validator which are checking string for correspondance of a certain predicate.
 */
public abstract class StringValidator {
    /**
     * Each subclass decides how a null value is handled.
     */
    public abstract boolean isValid(String value);
}
