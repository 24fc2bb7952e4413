/*
 * Gson serializer that writes a boolean as the string YES or NO.
 */
package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Converts boolean values to "YES" and "NO" strings.
 */
public final class BooleanYesNoSerializer implements JsonSerializer<Object> {
    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // src must be a non-null Boolean, because it is cast and unboxed; true gives "YES" and
        // false gives "NO".
        return new JsonPrimitive((Boolean) src ? "YES" : "NO");
    }
}
