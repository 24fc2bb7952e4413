/*
 * Describes one bonus card read from JSON: its id, its type from card_type and the shown number
 * from display_number. It has getters only, so its values come only from parsing.
 */
package no.dravanor.loyaltyapp.core.api.rro.bonus_program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

public class CardRRO extends AbstractRRO {

    @Expose
    private String id;
    @Expose
    @SerializedName("card_type")
    private String cardType;
    @Expose
    @SerializedName("display_number")
    private String number;

    public String getCardType() {
        return cardType;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
