/*
 * Describes one bonus level by its name, the name for its members and the points needed to reach
 * it. It also carries a comparator that orders levels by those points, lowest first.
 */
package no.dravanor.loyaltyapp.core.api.rro.bonus_program;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class LevelRRO {

    @Expose
    private String name;
    @Expose
    @SerializedName("member_name")
    private String memberName;
    @Expose
    @SerializedName("required_points")
    private long requiredPoints;

    public String getMemberName() {
        return memberName;
    }

    public String getName() {
        return name;
    }

    /**
     * Boxes the primitive into a Long so the comparator can use Long.compareTo.
     */
    public Long getRequiredPoints() {
        return requiredPoints;
    }

    public static class RequirementsComparator implements Comparator<LevelRRO> {

        @Override
        public int compare(LevelRRO l1, LevelRRO l2) {
            return l1.getRequiredPoints().compareTo(l2.getRequiredPoints());
        }
    }
}
