package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.p;

import java.lang.reflect.Type;

import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;

/**
 * Custom Gson deserializer for InterestAttr that reads it from its String code.
 */
public final class InterestDeserializer implements k {
    @Override
    public final Object a(l json, Type typeOfT) throws p {
        // Reads a bare value, not the one-element array used for gender and birth year.
        return (InterestAttr) InterestAttr.getMapping().a(json.d());
    }
}
