package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.i;
import com.google.gson.l;
import com.google.gson.q;
import com.google.gson.s;

import no.dravanor.loyaltyapp.core.api.rro.GenderAttr;

/**
 * Custom Gson serializer for GenderAttr that stores Gender as String.
 * <p>
 * If {@code GenderAttr} is not provided null is returned instead of
 * default structure (json array).
 */
public final class GenderSerializer implements s {
    @Override
    public final l a(Object object) {
        GenderAttr src = (GenderAttr) object;
        i array;
        // A missing attribute writes null rather than an empty array.
        if (src == null) {
            array = null;
        } else {
            String jsonValue = GenderAttr.MAPPING.b(src.getGender());
            // One-element array, matching the only shape GenderDeserializer accepts.
            array = new i();
            array.a(new q(jsonValue));
        }
        return array;
    }
}
