package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.GenderAttr;

/**
 * Custom Gson deserializer for GenderAttr that reads Gender as String.
 * <p>
 * If the json structure (json array) is different than a single
 * {@code [value]} structure, {@code GenderAttr} is never parsed.
 */
public final class GenderDeserializer implements JsonDeserializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonArray array = json.getAsJsonArray();
        // Only a one-element array is accepted; an empty or longer array gives null, not an error.
        boolean hasValidValue = array != null && array.size() == 1;
        if (hasValidValue) {
            String value = array.get(0).getAsString();
            GenderAttr.Gender gender = GenderAttr.MAPPING.get(value);
            // The mapped gender is stored as returned, without a null check.
            return new GenderAttr(gender);
        }
        return null;
    }
}
