package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.i;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.p;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.GenderAttr;

/**
 * Custom Gson deserializer for GenderAttr that reads Gender as String.
 * <p>
 * If the json structure (json array) is different than a single
 * {@code [value]} structure, {@code GenderAttr} is never parsed.
 */
public final class GenderDeserializer implements k {
    @Override
    public final Object a(l json, Type typeOfT) throws p {
        i array = json.j();
        // Only a one-element array is accepted; an empty or longer array gives null, not an error.
        boolean hasValidValue = array != null && array.a() == 1;
        if (hasValidValue) {
            String value = array.b().d();
            GenderAttr.Gender gender = GenderAttr.MAPPING.a(value);
            // The mapped gender is stored as returned, without a null check.
            return new GenderAttr(gender);
        }
        return null;
    }
}
