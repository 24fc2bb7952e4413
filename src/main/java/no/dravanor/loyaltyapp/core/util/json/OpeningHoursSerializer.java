package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.l;
import com.google.gson.q;
import com.google.gson.s;

import no.dravanor.loyaltyapp.core.api.rro.OpeningHoursAttr;

/**
 * Custom Gson serializer that stores opening hours as the String form of {@code OpeningHoursAttr}.
 * <p>
 * If OpeningHoursAttr not provided null is returned.
 */
public final class OpeningHoursSerializer implements s {
    @Override
    public final l a(Object object) {
        OpeningHoursAttr src = (OpeningHoursAttr) object;
        // Whatever toString returns becomes the JSON value, which OpeningHoursDeserializer passes
        // back to the constructor.
        return src == null ? null : new q(src.toString());
    }
}
