package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.i;
import com.google.gson.l;
import com.google.gson.q;
import com.google.gson.s;

import no.dravanor.loyaltyapp.core.api.rro.ChildBirthYearAttr;

/**
 * Custom Gson serializer for ChildBirthYearAttr that writes the mapped birth year as a
 * single-value JSON array. If ChildBirthYearAttr is not provided null is returned.
 */
public final class ChildBirthYearSerializer implements s {
    @Override
    public final l a(Object object) {
        ChildBirthYearAttr src = (ChildBirthYearAttr) object;
        i array;
        // A missing attribute writes null rather than an empty array.
        if (src == null) {
            array = null;
        } else {
            String jsonValue = ChildBirthYearAttr.MAPPING.b(src.getYear());
            // One-element array, the only shape ChildBirthYearDeserializer reads back.
            array = new i();
            array.a(new q(jsonValue));
        }
        return array;
    }
}
