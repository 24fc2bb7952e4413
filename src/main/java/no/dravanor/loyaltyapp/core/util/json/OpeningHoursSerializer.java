package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.OpeningHoursAttr;

/**
 * Custom Gson serializer that stores opening hours as the String form of {@code OpeningHoursAttr}.
 * <p>
 * If OpeningHoursAttr not provided null is returned.
 */
public final class OpeningHoursSerializer implements JsonSerializer<Object> {
    @Override
    public final JsonElement serialize(Object object, Type typeOfSrc, JsonSerializationContext context) {
        OpeningHoursAttr src = (OpeningHoursAttr) object;
        // Whatever toString returns becomes the JSON value, which OpeningHoursDeserializer passes
        // back to the constructor.
        return src == null ? null : new JsonPrimitive(src.toString());
    }
}
