/*
 * Declares an empty final class with no fields or methods.
 */
package no.dravanor.loyaltyapp.components.networking2.client;

public final class NetworkClient {
}
