package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.ChildBirthYearAttr;

/**
 * Custom Gson serializer for ChildBirthYearAttr that writes the mapped birth year as a
 * single-value JSON array. If ChildBirthYearAttr is not provided null is returned.
 */
public final class ChildBirthYearSerializer implements JsonSerializer<Object> {
    @Override
    public final JsonElement serialize(Object object, Type typeOfSrc, JsonSerializationContext context) {
        ChildBirthYearAttr src = (ChildBirthYearAttr) object;
        JsonArray array;
        // A missing attribute writes null rather than an empty array.
        if (src == null) {
            array = null;
        } else {
            String jsonValue = ChildBirthYearAttr.MAPPING.getKey(src.getYear());
            // One-element array, the only shape ChildBirthYearDeserializer reads back.
            array = new JsonArray();
            array.add(new JsonPrimitive(jsonValue));
        }
        return array;
    }
}
