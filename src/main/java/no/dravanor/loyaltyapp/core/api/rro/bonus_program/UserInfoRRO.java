/*
 * Holds the user's bonus account as read from JSON: points, levels, expiring bonuses, cards, a
 * card limit and an intro flag. On first use, levels are sorted in place by required points, and
 * the levelsOrdered flag keeps them from being sorted again. The current and next level are found
 * by walking that ascending list.
 */
package no.dravanor.loyaltyapp.core.api.rro.bonus_program;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;

public class UserInfoRRO extends AbstractRRO {

    @Expose
    @SerializedName("bonus_levels")
    private List<LevelRRO> levels;
    @Expose
    @SerializedName("bonus_points")
    private long points;
    @Expose
    @SerializedName("expiring_bonus")
    private List<ExpiringBonusRRO> expiringBonuses;
    @Expose
    private List<CardRRO> cards;
    @Expose
    @SerializedName("card_limit")
    private int cardLimit;
    @Expose
    @SerializedName("show_intro_page")
    private boolean showIntro;
    private boolean levelsOrdered = false;

    public static UserInfoRRO fromJson(String json) {
        return getParser().fromJson(json, UserInfoRRO.class);
    }

    public static Gson getParser() {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create();
    }

    public int getCardLimit() {
        return cardLimit;
    }

    // Highest level whose required points have been reached
    public LevelRRO getCurrentLevel() {
        LevelRRO result = null;
        for (LevelRRO level : getLevelsOrderedByPoints()) {
            // Each later, higher level overwrites the earlier one while the points still reach it.
            // With levels at 0, 1000 and 5000 and 1200 points, this keeps the 1000 level; points
            // below every level give null.
            result = (points >= level.getRequiredPoints()) ? level : result;
        }
        return result;
    }

    /**
     * In the example above this is 1. When no level is reached, getCurrentLevel gives null, and
     * indexOf then returns -1 if the list holds no null entries.
     */
    public int getCurrentLevelIndex() {
        return getLevelsOrderedByPoints().indexOf(getCurrentLevel());
    }

    public List<ExpiringBonusRRO> getExpiringBonuses() {
        return expiringBonuses;
    }

    public List<LevelRRO> getLevelsOrderedByPoints() {
        if (!levelsOrdered) {
            // levels must be non-null here: Collections.sort throws NullPointerException when
            // bonus_levels was absent from the JSON.
            Collections.sort(levels, new LevelRRO.RequirementsComparator());
            levelsOrdered = true;
        }
        return levels;
    }

    /**
     * Returns the first level that needs more points than the user has: 5000 in the example above,
     * and null once the top level is reached.
     */
    public LevelRRO getNextLevel() {
        LevelRRO result = null;
        for (LevelRRO level : getLevelsOrderedByPoints()) {
            if (points < level.getRequiredPoints()) {
                result = level;
                break;
            }
        }
        return result;
    }

    public long getPoints() {
        return points;
    }

    /**
     * A missing show_intro_page leaves showIntro false, so this then returns true.
     */
    public boolean hasStarted() {
        return !showIntro;
    }
}
