package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads "YES" (in any case) as true and any other string as false.
 */
public final class BooleanYesNoDeserializer implements JsonDeserializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Case is ignored, so "yes" and "Yes" give true; every other value gives false.
        return "YES".equalsIgnoreCase(json.getAsJsonPrimitive().getAsString());
    }
}
