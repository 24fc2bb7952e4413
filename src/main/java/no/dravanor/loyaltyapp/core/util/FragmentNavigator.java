/*
 * Tracks and swaps fragments inside one container view of an activity through its FragmentManager.
 * Each added or replaced fragment is committed and recorded in currentFragment. The back-stack
 * listener refreshes that record from whatever the container holds after a pop. saveState and
 * restoreState carry the record across recreation under the "content" key.
 * registerBackStackListener and unregisterBackStackListener act on the same listener instance, so
 * they should be paired.
 */
package no.dravanor.loyaltyapp.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import no.dravanor.loyaltyapp.core.R;

public class FragmentNavigator {
	public final int containerId;
	public final Activity activity;
	/**
	 * Last fragment committed or found in the container; it stays null until something is added or
	 * restored, and saveState skips it then.
	 */
	Fragment currentFragment;

	public FragmentNavigator(final Activity activity, final int containerId) {
		this.activity = activity;
		this.containerId = containerId;
	}

	public final Fragment findFragment(final String tag) {
		return activity.getFragmentManager().findFragmentByTag(tag);
	}

	public final void addFragment(final Fragment fragment, final String tag) {
		final FragmentManager fragmentManager = activity.getFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.add(containerId, fragment, tag);
		commitTransaction(transaction, fragment);
	}

	public final void commitTransaction(final FragmentTransaction transaction, final Fragment fragment) {
		transaction.commit();
		// commit() only schedules the transaction, so currentFragment is set before the fragment
		// is actually attached.
		currentFragment = fragment;
	}

	public final void restoreState(final Bundle savedInstanceState) {
		currentFragment = activity.getFragmentManager().getFragment(savedInstanceState, "content");
	}

	public final void registerBackStackListener() {
		activity.getFragmentManager().addOnBackStackChangedListener(backStackListener);
	}

	private final FragmentManager.OnBackStackChangedListener backStackListener =
		new FragmentManager.OnBackStackChangedListener() {
			@Override
			public final void onBackStackChanged() {
				// After a pop, the fragment found in the container becomes the record, which may
				// be null if the container is empty.
				currentFragment = activity.getFragmentManager().findFragmentById(containerId);
			}
		};

	public final void replaceFragment(final Fragment fragment, final String tag) {
		ViewUtils.hideKeyboard(activity.getCurrentFocus());

		final FragmentManager fragmentManager = activity.getFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The new fragment slides in from the right, and popping it slides it out to the right;
		// the fragment beneath is not animated.
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.none, R.anim.none, R.anim.slide_out_right);
		// add rather than replace keeps the previous fragment in the container beneath the new
		// one, and the back-stack entry lets goBack undo the add.
		transaction.add(containerId, fragment, tag);
		transaction.addToBackStack(tag);
		commitTransaction(transaction, fragment);
	}

	public final void saveState(final Bundle outState) {
		if (currentFragment != null) {
			activity.getFragmentManager().putFragment(outState, "content", currentFragment);
		}
	}

	public final void unregisterBackStackListener() {
		activity.getFragmentManager().removeOnBackStackChangedListener(backStackListener);
	}

	public final void goBack() {
		activity.getFragmentManager().popBackStack();
	}
}
