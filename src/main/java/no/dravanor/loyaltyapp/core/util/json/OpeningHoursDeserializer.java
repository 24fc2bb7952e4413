package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.OpeningHoursAttr;

/**
 * Custom Gson deserializer that reads the opening hours pattern from a String;
 * the value "closed" gives a closed {@code OpeningHoursAttr}.
 */
public final class OpeningHoursDeserializer implements JsonDeserializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String jsonValue = json.getAsString();
        // The match is case-sensitive: only lowercase "closed" gives the closed value; any other
        // string goes to the constructor.
        return OpeningHoursAttr.CLOSED.equals(jsonValue) ? OpeningHoursAttr.initClosed() : new OpeningHoursAttr(jsonValue);
    }
}
