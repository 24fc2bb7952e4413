package no.dravanor.loyaltyapp.core.util.json;

import com.google.gson.l;
import com.google.gson.q;
import com.google.gson.s;

/**
 * Converts boolean values to "YES" and "NO" strings.
 */
public final class BooleanYesNoSerializer implements s {
    @Override
    public final l a(Object src) {
        // Unboxing makes a null src throw instead of writing a value.
        return new q((Boolean) src ? "YES" : "NO");
    }
}
