/*
 * Pairs a user's bonus info with the views that show level progress: a progress bar and parallel
 * lists of label and value text views.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.api.rro.bonus_program.UserInfoRRO;

public final class LevelProgress {


    public LevelProgress(UserInfoRRO userInfo) {

        this.userInfo = userInfo;
    }
    final UserInfoRRO userInfo;


    static final class ProgressViews {

        /**
         * Both lists keep insertion order, so index i of labels and values refers to the same
         * level slot.
         */
        ProgressViews() {

            labels = new ArrayList<TextView>();
            values = new ArrayList<TextView>();
        }
        ProgressBar progressBar;
        List<TextView> labels, values;

        /**
         * Casts to TextView, so passing any other view type throws ClassCastException.
         */
        public void addLabel(View v) {
            labels.add((TextView) v);
        }

        public void addValue(View v) {
            values.add((TextView) v);
        }
    }
    ProgressViews views;
}
