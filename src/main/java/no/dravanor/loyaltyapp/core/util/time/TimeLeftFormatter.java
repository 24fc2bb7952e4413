package no.dravanor.loyaltyapp.core.util.time;

import android.content.res.Resources;

import java.util.Calendar;
import java.util.Date;

/**
 * Formatter for counting associated with time left until the certain date.
 */
public final class TimeLeftFormatter {
    private Resources resources;

    public TimeLeftFormatter(Resources res) {
        resources = res;
    }

    /**
     * returns period between current time and endTime in seconds
     *
     * @param endTime - the end date
     * @return period between now and endTime in seconds
     */
    public static long secondsUntil(Date endTime) {
        Calendar rightNow = Calendar.getInstance();
        long now = rightNow.getTimeInMillis();
        // Division truncates toward zero before rounding, so 1999 ms gives 1 and -1500 ms gives
        // -1; past dates are negative.
        return Math.round((endTime.getTime() - now) / 1000);
    }

    public static boolean isWithinAWeek(long secondsLeft) {
        long SECONDS_IN_A_WEEK = 604800L;
        // 604800 is 7 * 24 * 3600; negative values from past dates also count as within.
        return secondsLeft <= SECONDS_IN_A_WEEK;
    }

    public final String formatQuantity(int id, long quantity) {
        // Values beyond int range wrap on the cast.
        Integer intQuantity = (int) quantity;
        return resources.getQuantityString(id, intQuantity, intQuantity);
    }
}
