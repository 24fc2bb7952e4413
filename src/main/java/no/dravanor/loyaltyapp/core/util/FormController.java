/*
 * Holds named form fields in insertion order and validates them in that order. validate stops at
 * the first invalid field, records it in firstInvalid and sets valid to false. reset sets valid
 * back to true and clears every field.
 */
package no.dravanor.loyaltyapp.core.util;

import java.util.LinkedHashMap;

public final class FormController {
    public LinkedHashMap<String, FormField> fields = new LinkedHashMap<>();
    public boolean valid = true;
    public FormField firstInvalid;

    public final FormField get(String tag) {
        return fields.get(tag);
    }

    public final void validate() {
        // firstInvalid is not cleared here, so it is meaningful only while valid is false.
        valid = true;
        for(FormField field : fields.values()) {
            field.validate();
            // Fields after the first invalid one are not validated on this pass.
            if(!field.valid) {
                valid = false;
                firstInvalid = field;
                break;
            }
        }
    }

    /**
     * The name must already have been put, because an unknown name gives null and a
     * NullPointerException.
     */
    public final void setValue(String name, String value) {
        get(name).setText(value);
    }

    public final void put(FormField field, String name) {
        // Reusing a name replaces the earlier field but keeps its original position.
        fields.put(name, field);
    }

    public final String getValue(String name) {
        // As with setValue, an unknown name throws NullPointerException.
        return get(name).getText();
    }

    public final void reset() {
        valid = true;
        firstInvalid = null;
        for(FormField field : fields.values()) {
            field.clear();
        }
    }
}
