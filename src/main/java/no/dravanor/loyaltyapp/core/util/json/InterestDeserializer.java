/*
 * Gson deserializer that reads a JSON string code and returns the InterestAttr that
 * InterestAttr.getMapping() holds for it.
 */
package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;

/**
 * Custom Gson deserializer for InterestAttr that reads it from its String code.
 */
public final class InterestDeserializer implements JsonDeserializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // No attr is built here: the result is the mapping's own entry for the code, with no check
        // for an unknown code.
        return InterestAttr.getMapping().get(json.getAsString());
    }
}
