package no.dravanor.loyaltyapp.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.dravanor.loyaltyapp.core.util.animation.FadeInAnimator;
import no.dravanor.loyaltyapp.core.util.animation.FadeOutAnimator;

/**
 * Simple full screen loading indicator. Display on top of the current fragment to indicate waiting
 * for services.
 * <p/>
 * A view identified by "R.id.loadable" id in the containing activity layout is hidden on creation
 * of this fragment, and faded back in on removal of it.
 */
public final class LoaderFragment extends Fragment {

	/**
	 * The "fragment.loader" tag lookup makes repeated calls no-ops while a loader is attached. The
	 * activity layout needs an R.id.loader_parent container.
	 */
	public static void showLoader(Activity activity) {
		if (activity.getFragmentManager().findFragmentByTag("fragment.loader") == null) {
			LoaderFragment fragment = new LoaderFragment();
			FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
			transaction.add(R.id.loader_parent, fragment, "fragment.loader");
			transaction.commit();
		}
	}

	/**
	 * Fades R.id.loadable in and the loader out, 300 ms each, and removes the fragment only once
	 * the fade-out finishes. Does nothing when no loader is attached.
	 */
	public static void hideLoader(Activity activity) {
		final LoaderFragment fragment = (LoaderFragment) activity.getFragmentManager().findFragmentByTag("fragment.loader");
		if (fragment != null) {
			final View loadable = fragment.getActivity().findViewById(R.id.loadable);
			FadeInAnimator fadeIn = new FadeInAnimator();
			fadeIn.setDuration(300);
			fadeIn.fadeIn(loadable);

			FadeOutAnimator fadeOut = new FadeOutAnimator();
			fadeOut.setDuration(300);
			fadeOut.fadeOut(fragment.getView(), new Runnable() {
				@Override
				public void run() {
					fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_loader, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// GONE rather than INVISIBLE, so the view takes no layout space; hideLoader fades it in
		// again.
		View loadable = this.getActivity().findViewById(R.id.loadable);
		if (loadable != null) {
			loadable.setVisibility(View.GONE);
		}
	}
}
