/*
 * Pairs a number of bonus points, read from bonus_points, with the day they expire, kept as the
 * raw string from the date key without parsing.
 */
package no.dravanor.loyaltyapp.core.api.rro.bonus_program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

public class ExpiringBonusRRO extends AbstractRRO {

    @Expose
    @SerializedName("bonus_points")
    private long points;
    @Expose
    @SerializedName("date")
    private String expirationDay;

    public String getExpirationDay() {
        return expirationDay;
    }

    public long getPoints() {
        return points;
    }
}
