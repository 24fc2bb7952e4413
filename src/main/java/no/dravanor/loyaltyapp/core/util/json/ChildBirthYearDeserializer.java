package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.i;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.p;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.ChildBirthYearAttr;

/**
 * Custom Gson deserializer for ChildBirthYearAttr read from a single-value JSON array.
 * Any other structure gives null.
 */
public final class ChildBirthYearDeserializer implements k {
    @Override
    public final Object a(l json, Type typeOfT) throws p {
        i array = json.j();
        // Only a one-element array is accepted; empty or longer arrays give null instead of an
        // error.
        boolean hasValidValue = array != null && array.a() == 1;
        if (hasValidValue) {
            String value = array.b().d();
            Integer year = ChildBirthYearAttr.MAPPING.a(value);
            // The mapped year is stored as returned, without a null check.
            return new ChildBirthYearAttr(year);
        }
        return null;
    }
}
