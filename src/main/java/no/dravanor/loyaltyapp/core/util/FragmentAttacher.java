package no.dravanor.loyaltyapp.core.util;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Manages at most one fragment under a fixed tag in one FragmentManager.
 */
public final class FragmentAttacher {

    private final String tag;
    private final FragmentManager fragmentManager;
    public ConnectivityFragment.ConnectivityListener listener;

    public FragmentAttacher(FragmentManager fragmentManager, String tag) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
    }

    /**
     * Remove the fragment.
     */
    public final void remove() {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            // Runs the removal at once, so a later findFragmentByTag no longer sees the fragment.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Attach the given (headless) fragment if no fragment is attached under the tag yet, and
     * pass the listener to the attached fragment.
     * @param loader The fragment.
     */
    public final void attach(ConnectivityFragment loader) {
        // Save the reference of the listener.
        final ConnectivityFragment.ConnectivityListener l = listener;

        ConnectivityFragment f =
                (ConnectivityFragment) fragmentManager.findFragmentByTag(tag);

        // loader is used only when nothing holds the tag. Otherwise the existing, possibly
        // retained, fragment keeps running and only receives the listener.
        if (f == null) {
            f = loader;
            f.setListener(l);
            // Added without a container, as a headless fragment.
            fragmentManager.beginTransaction().add(f, tag).commit();
        } else {
            f.setListener(l);
        }
    }
}
