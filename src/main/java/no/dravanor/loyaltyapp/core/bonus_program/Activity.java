/*
 * Shows the bonus program screen. It fetches the user's info through a worker fragment tagged
 * "fragment.get_user_info" and then fills R.id.loadable with a BonusProgramFragment when the
 * program has started, or with a GettingStartedFragment when it has not. The fetch is deferred to
 * onResume through the loadPending flag. The last user info is saved as JSON in the instance
 * state, so a recreated screen redraws without a network call. Button handlers open card
 * registration with request code 1, the card list (passing the card limit), and the offers screen.
 */
package no.dravanor.loyaltyapp.core.bonus_program;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.bonus_program.UserInfoRRO;
import no.dravanor.loyaltyapp.core.bonus_program.requests.GetBonusProgramUserInfoTask;
import no.dravanor.loyaltyapp.core.main_navigation.items.ActivityItem;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;

public class Activity extends no.dravanor.loyaltyapp.core.main_navigation.Activity
{

	/**
	 * Last user info shown; null until the first response or restore. onSaveInstanceState saves it
	 * and onMyCardsClicked reads its card limit.
	 */
	private UserInfoRRO userInfo;
	/**
	 * Set on first creation, on recreation before any user info arrived, and after a successful
	 * card registration. onResume clears it, so each request triggers exactly one fetch.
	 */
	private boolean loadPending = false;

	/**
	 * Listener for the user info request. load shows the loader and a received JSON model is
	 * parsed and shown. onDataRestored only hides the loader and leaves the current content as it
	 * is.
	 */
	private ConnectivityFragment.ConnectivityListener userInfoCallback = new ConnectivityFragment.ConnectivityListener()
	{
		@Override
		public void onDataReceived(Bundle args)
		{
			String json = args.getString(RequestService.BUNDLE_JSON_MODEL);

			UserInfoRRO rro = UserInfoRRO.fromJson(json);
			
			showUserInfo(rro);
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
	
	/**
	 * Stores rro, then replaces whatever R.id.loadable holds with the fragment that matches
	 * hasStarted, so a later call swaps the view. Both branches hide the loader because this runs
	 * both from the callback and from onCreate on restore.
	 */
	public final void showUserInfo(UserInfoRRO rro)
	{
		userInfo = rro;
		
		if (rro.hasStarted())
		{
			BonusProgramFragment fragment = BonusProgramFragment.newInstance(rro);
			getFragmentManager().beginTransaction()
				.replace(R.id.loadable, fragment)
				.commit();
			LoaderFragment.hideLoader(this);
		}
		else
		{
			GettingStartedFragment fragment = new GettingStartedFragment();
			getFragmentManager().beginTransaction()
				.replace(R.id.loadable, fragment)
				.commit();
			LoaderFragment.hideLoader(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 matches onGetStartedClicked. On RESULT_OK the flag makes the following
		// onResume refetch, so the screen can switch away from getting started. A cancel without
		// data shows nothing.
		if (requestCode == 1)
		{
			// Register card session result.
			if (resultCode == RESULT_OK)
			{
				loadPending = true;
			}
			else if (resultCode == RESULT_CANCELED && data != null)
			{
				String message = data.getStringExtra("error_message");
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// super.onCreate must run first: this class never sets a content view itself, so
		// R.id.container is found only in the layout the parent class installs.
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		container.addView(getLayoutInflater().inflate(R.layout.activity_bonus_program, null));
		
		// On a fresh start the fetch waits for onResume. On recreation the saved user info is
		// redrawn without a network call; with none saved, onResume fetches it (or rejoins the
		// fetch still running).
		if (savedInstanceState == null)
		{
			loadPending = true;
			analytics.tracker.trackWithProperties("bonus_program:open", null);
		}
		else if (savedInstanceState.containsKey("user_info"))
		{
			String json = savedInstanceState.getString("user_info");
			userInfo = AbstractRRO.getParser(UserInfoRRO.class).fromJson(json, UserInfoRRO.class);
			showUserInfo(userInfo);
		}
		else
		{
			loadPending = true;
		}
	}
	
	@SuppressWarnings("unused")
	public void onGetStartedClicked(View target)
	{
		// Request code 1 is the code onActivityResult checks to refetch after a successful
		// registration.
		Intent intent = new Intent(this, RegisterCardActivity.class);
		startActivityForResult(intent, 1);
	}
	
	@SuppressWarnings("unused")
	public void onMyCardsClicked(View target)
	{
		Intent intent = new Intent(this, CardListActivity.class);
		// The limit travels as the "limit" extra, which CardListActivity reads with a default of
		// 5.
		intent.putExtra("limit", userInfo.getCardLimit());
		startActivity(intent);
	}
	
	@SuppressWarnings("unused")
	public void onOpenOffersClicked(View target)
	{
		ActivityItem item = new ActivityItem(null, no.dravanor.loyaltyapp.core.offer_collections.Activity.class);
		startActivity(item.toIntent(getApplicationContext()));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The flag is cleared after attaching, so later resumes, such as returning from the card
		// list, do not refetch.
		if (loadPending)
		{
			// Retrieve user state when we returning back to the activity.
			FragmentAttacher attacher = new FragmentAttacher(getFragmentManager(),
					"fragment.get_user_info");
			attacher.listener = userInfoCallback;
			attacher.attach(new GetBonusProgramUserInfoTask());
			
			loadPending = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Saved only once info has arrived. Otherwise the key is absent and onCreate's last branch
		// sets loadPending to fetch again.
		if (userInfo != null)
		{
			outState.putString("user_info", userInfo.toJsonString());
		}
	}
	
}
