/*
 * Shows every InterestAttr from the mapping as a check box row and keeps one checked flag per
 * position in checkedStates, parallel to the adapter's items. setSelectedInterests rebuilds all
 * flags from a list of interests and redraws. A click on a row's check box flips that row's flag.
 */
package no.dravanor.loyaltyapp.core.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.dravanor.loyaltyapp.core.api.rro.InterestAttr;

/**
 * A convenience adapter that summarizes the {@code Interest} possibilities
 * within an application.
 */
public final class InterestsAdapter extends ArrayAdapter<InterestAttr> {

    /**
     * Item positions follow the iteration order of this collection, so checkedStates indexes and
     * saved states only line up while that order stays the same.
     */
    public static final Collection<InterestAttr> INTERESTS = InterestAttr.getMapping().map.values();

    /*package*/ List<Boolean> checkedStates = new ArrayList<Boolean>(INTERESTS.size());

    public InterestsAdapter(Context context, int resource) {
        super(context, resource, INTERESTS.toArray(new InterestAttr[INTERESTS.size()]));

        for (int i = 0; i < INTERESTS.size(); i++) {
            checkedStates.add(false);
        }
    }

    public void setSelectedInterests(List<InterestAttr> interests) {
        for (int i = 0; i < INTERESTS.size(); i++) {
            if (interests.contains(getItem(i))) {
                checkedStates.set(i, true);
            } else {
                checkedStates.set(i, false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final CheckBox checkBox = (CheckBox)super.getView(position, convertView, parent);
        final InterestAttr rro = getItem(position);

        checkBox.setText(rro.getString());
        checkBox.setChecked(checkedStates.get(position));
        checkBox.setTag(rro);
        // Set on every bind because a recycled check box may have held another position. The
        // listener toggles the flag of the position captured here.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates.set(position, !checkedStates.get(position));
            }
        });

        return checkBox;
    }

}
