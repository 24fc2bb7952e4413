/*
 * Resolves app resources by name at runtime, adding a fixed prefix to each name. The context field
 * is used when set, and the application context otherwise.
 */
package no.dravanor.loyaltyapp.core.util;

import android.content.Context;

public final class ResourceLookup {
    private final String prefix;
    public Context context;

    public ResourceLookup() {
        prefix = "";
    }

    public ResourceLookup(String prefix) {
        this.prefix = prefix;
    }

    private Context getContext() {
        return context != null ? context : LoyaltyApp.getInstance().getApplicationContext();
    }

    public final int getIdentifier(String resourceName, String defType) {
        Context localContext = getContext();
        // With prefix "shop_" and name "title", this looks up "shop_title" of the given type in
        // the app's package. An unknown name gives 0.
        return localContext.getResources().getIdentifier(prefix.concat(resourceName),
                defType, localContext.getPackageName());
    }

    public final String[] getStringArray(String name) {
        // Resources getters throw Resources.NotFoundException for id 0, so a missing name fails at
        // this point.
        return getContext().getResources().getStringArray(getIdentifier(name, "array"));
    }

    public final boolean getBoolean(String name) {
        return getContext().getResources().getBoolean(getIdentifier(name, "bool"));
    }

    public final int getInteger(String name) {
        return getContext().getResources().getInteger(getIdentifier(name, "integer"));
    }

    public final Long getLong(String name) {
        String idString = getString(name);
        // An empty string maps to null. Any other text must parse as a long, or
        // NumberFormatException is thrown.
        return "".equals(idString) ? null : Long.valueOf(idString);
    }

    public final String getString(String name) {
        return getContext().getResources().getString(getIdentifier(name, "string"));
    }
}
