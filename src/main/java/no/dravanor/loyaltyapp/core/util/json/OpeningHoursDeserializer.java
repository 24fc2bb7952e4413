package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.p;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.OpeningHoursAttr;

/**
 * Custom Gson deserializer that reads the opening hours pattern from a String;
 * the value "closed" gives a closed {@code OpeningHoursAttr}.
 */
public final class OpeningHoursDeserializer implements k {
    @Override
    public final Object a(l json, Type typeOfT) throws p {
        String jsonValue = json.d();
        // The match is case-sensitive: only lowercase "closed" gives the closed value; any other
        // string goes to the constructor.
        return "closed".equals(jsonValue) ? OpeningHoursAttr.initClosed() : new OpeningHoursAttr(json.d());
    }
}
