package no.dravanor.loyaltyapp.core.util;

/**
 * Empty base class for models.
 */
public abstract class BaseModel {

}
