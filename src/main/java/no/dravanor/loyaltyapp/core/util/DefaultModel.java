/*
 * Concrete BaseModel with no members, for where an instance is needed.
 */
package no.dravanor.loyaltyapp.core.util;

public final class DefaultModel extends BaseModel {
}
