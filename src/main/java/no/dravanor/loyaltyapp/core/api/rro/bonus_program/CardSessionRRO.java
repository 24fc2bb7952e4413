/*
 * Holds a single url read from JSON, exposed through a getter only.
 */
package no.dravanor.loyaltyapp.core.api.rro.bonus_program;

import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

public class CardSessionRRO extends AbstractRRO {

    @Expose
    private String url;

    public String getUrl() {
        return url;
    }
}
