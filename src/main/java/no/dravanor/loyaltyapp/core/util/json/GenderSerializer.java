package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.GenderAttr;

/**
 * Custom Gson serializer for GenderAttr that stores Gender as String.
 * <p>
 * If {@code GenderAttr} is not provided null is returned instead of
 * default structure (json array).
 */
public final class GenderSerializer implements JsonSerializer<Object> {
    @Override
    public final JsonElement serialize(Object object, Type typeOfSrc, JsonSerializationContext context) {
        GenderAttr src = (GenderAttr) object;
        JsonArray array;
        // A missing attribute writes null rather than an empty array.
        if (src == null) {
            array = null;
        } else {
            String jsonValue = GenderAttr.MAPPING.getKey(src.getGender());
            // One-element array, matching the only shape GenderDeserializer accepts.
            array = new JsonArray();
            array.add(new JsonPrimitive(jsonValue));
        }
        return array;
    }
}
