/*
 * Gson serializer that writes an InterestAttr as a JSON string of its code, the form
 * InterestDeserializer reads back.
 */
package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;

/**
 * Custom Gson serializer for InterestAttr that stores it as String (its code).
 */
public final class InterestSerializer implements JsonSerializer<Object> {
    @Override
    public final JsonElement serialize(Object object, Type typeOfSrc, JsonSerializationContext context) {
        InterestAttr src = (InterestAttr) object;
        // A null attr gives a null element rather than an empty string.
        return src == null ? null : new JsonPrimitive(src.getCode());
    }
}
