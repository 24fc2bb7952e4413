/*
 * Removes itself from its fragment manager when prepared while resumed with a listener set.
 */
package no.dravanor.loyaltyapp.core.util;

public abstract class RemovableFragment extends ConnectivityFragment {
    @Override
    protected final void onPrepare() {
        if (listener != null && resumed) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
