package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.p;

import java.lang.reflect.Type;

/**
 * Reads "YES" (in any case) as true and any other string as false.
 */
public final class BooleanYesNoDeserializer implements k {
    @Override
    public final Object a(l json, Type typeOfT) throws p {
        // Case is ignored, so "yes" and "Yes" give true; every other value gives false.
        return "YES".equalsIgnoreCase(json.k().d());
    }
}
