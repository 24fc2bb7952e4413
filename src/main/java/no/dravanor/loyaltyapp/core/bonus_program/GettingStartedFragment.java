/*
 * Shows the getting-started layout and logs the "bonus_program:get_started" event once per first
 * creation. It casts its host to the main navigation Activity to reach analytics, so it works only
 * inside that activity.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.dravanor.loyaltyapp.core.R;

public final class GettingStartedFragment extends Fragment
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A fragment restored after recreation has saved state, so rotating the screen does not
		// log the event twice.
		if (savedInstanceState == null)
		{
			no.dravanor.loyaltyapp.core.main_navigation.Activity activity =
					(no.dravanor.loyaltyapp.core.main_navigation.Activity) getActivity();
			activity.analytics.tracker.trackWithProperties("bonus_program:get_started", null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_bonus_program_getting_started, container, false);
	}
	
}
