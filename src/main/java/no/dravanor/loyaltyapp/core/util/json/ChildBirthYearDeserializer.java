/*
 * Gson deserializer that turns a one-element JSON array holding a string code into a
 * ChildBirthYearAttr. It looks the year up in the attr's MAPPING. Arrays of any other size give
 * null.
 */
package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.ChildBirthYearAttr;

/**
 * Custom Gson deserializer for ChildBirthYearAttr read from a single-value JSON array.
 * Any other structure gives null.
 */
public final class ChildBirthYearDeserializer implements JsonDeserializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonArray array = json.getAsJsonArray();
        // A single-code array is read, while an empty array or one with two codes gives null.
        boolean hasValidValue = array != null && array.size() == 1;
        if (hasValidValue) {
            String value = array.get(0).getAsString();
            // The attr is built from whatever MAPPING returns for the code, with no check made
            // here.
            Integer year = ChildBirthYearAttr.MAPPING.get(value);
            return new ChildBirthYearAttr(year);
        }
        return null;
    }
}
