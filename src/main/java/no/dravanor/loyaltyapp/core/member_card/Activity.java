/*
 * Member card screen showing the user's name, national phone number and birthday, all read from
 * Authenticator. If the phone number and name are both known, it binds at once. Otherwise it
 * attaches a GetUserTask for the current user id. On the reply it copies birthday and full name
 * from the OfferStore user profile into Authenticator, then binds. The loader shows while loading
 * and hides on receipt or restore. Opening the screen is tracked on first creation and on each new
 * intent.
 */
package no.dravanor.loyaltyapp.core.member_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.OfferViewHolder;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.Authenticator;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;
import no.dravanor.loyaltyapp.core.api.rro.UserRRO;
import no.dravanor.loyaltyapp.core.profile.requests.GetUserTask;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;
import no.dravanor.loyaltyapp.core.util.PhoneNumberParser;

public class Activity extends no.dravanor.loyaltyapp.core.main_navigation.Activity
{
    private View contentView;

	private ConnectivityFragment.ConnectivityListener loaderCallbacks = new ConnectivityFragment.ConnectivityListener()
	{
		@Override
		public void onDataReceived(Bundle bundle)
		{
			// The reply bundle is not read. The user comes from the OfferStore singleton for the
			// application context.
			OfferStore dataStore = OfferStore.getInstance(Activity.this.getApplicationContext());
			UserRRO currentUser = dataStore.user;
			// A null user and a null profile both skip the copy step and the profile analytics
			// below.
			UserProfileRRO userProfile = currentUser == null ? null : currentUser.getProfile();
			// Without a user in the store the card shows what Authenticator holds.
			if (userProfile != null)
			{
				Date birthDay = userProfile.getBirthDay();
				Authenticator.getInstance().setUserBirthDay(birthDay);

				String fullName = userProfile.getFullName();
				Authenticator.getInstance().setUserName(fullName);

				// trackProfileUpdated runs only when a profile was found.
				analytics.trackProfileUpdated(userProfile);
			}

			bindProfile(contentView);
			LoaderFragment.hideLoader(Activity.this);
		}

		@Override
		public void onDataRestored(Bundle data)
		{
			LoaderFragment.hideLoader(Activity.this);
		}

		@Override
		public void load()
		{
			LoaderFragment.showLoader(Activity.this);
		}

	};

	private static String getPhoneNumber()
	{
		// If the parser rejects the number as ambiguous or invalid, the stored international form
		// is returned unchanged. Otherwise only the national part is returned, without the country
		// code.
		String internationalFormat = Authenticator.getInstance().getInternationalPhoneNumber();
		try
		{
			PhoneNumberParser phoneNumberParser = PhoneNumberParser.create();
			internationalFormat = String.valueOf(phoneNumberParser.parse(internationalFormat).getNationalNumber());
		}
		catch (PhoneNumberParser.AmbiguousNumberException | PhoneNumberParser.InvalidNumberException ignored)
		{
		}
		return internationalFormat;
	}

	private void bindProfile(View view)
	{
		// The holder only carries values. primaryText gets the name, secondaryText the phone
		// number and expirationDate the birthday.
		OfferViewHolder holder = new OfferViewHolder();
		holder.primaryText = Authenticator.getInstance().getUserName();
		holder.secondaryText = Activity.getPhoneNumber();
		holder.expirationDate = Authenticator.getInstance().getUserBirthDay();
		holder.view = view;
		// A null birthday is passed to setText as null, which leaves the field empty. Any other
		// date is formatted with AppConfig.dateFormat.
		holder.context = this;

		((TextView) holder.view.findViewById(R.id.member_name)).setText(holder.primaryText);
		((TextView) holder.view.findViewById(R.id.phone_number)).setText(holder.secondaryText);
		((TextView) holder.view.findViewById(R.id.birthday)).setText(holder.expirationDate == null ? null : AppConfig.dateFormat.format(holder.expirationDate));
	}

	private void loadProfile(boolean isNew)
	{
		// If either the phone number or the name is null, the user is fetched. The birthday is not
		// checked, so a missing birthday alone still binds without a request.
		boolean isDataComplete = Activity.getPhoneNumber() != null &&
				Authenticator.getInstance().getUserName() != null;

		if (isDataComplete)
		{
			bindProfile(contentView);
			return;
		}

		FragmentAttacher attacher = new FragmentAttacher(getFragmentManager(), "fragment.get_user_task");

		// With isNew true, remove() runs before attach, so the task under this tag is swapped for
		// a fresh GetUserTask.
		if (isNew)
		{
			attacher.remove();
		}

		attacher.listener = this.loaderCallbacks;
		// The task is built for the user id Authenticator holds at this moment.
		attacher.attach(GetUserTask.create(Authenticator.getInstance().getUserId()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		contentView = getLayoutInflater().inflate(R.layout.activity_member_card, null);
		container.addView(contentView);

		// Passing false skips remove(), so a task fragment already under the tag is kept when
		// attach runs.
		loadProfile(false);

		// The open is tracked only when there is no saved state, so a restore does not count as a
		// new open.
		if (savedInstanceState == null)
		{
			analytics.trackMemberCardOpened();
		}
	}

    @Override
    public void onNewIntent(Intent intent)
    {
        // Reloads with isNew true and counts the new intent as another open.
        loadProfile(true);
        analytics.trackMemberCardOpened();
    }

}
