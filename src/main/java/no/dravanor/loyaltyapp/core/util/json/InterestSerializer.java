package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.l;
import com.google.gson.q;
import com.google.gson.s;

import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;

/**
 * Custom Gson serializer for InterestAttr that stores it as String (its code).
 */
public final class InterestSerializer implements s {
    @Override
    public final l a(Object object) {
        InterestAttr src = (InterestAttr) object;
        // Writes the bare code that InterestDeserializer reads; null stays null.
        return src == null ? null : new q(src.getCode());
    }
}
