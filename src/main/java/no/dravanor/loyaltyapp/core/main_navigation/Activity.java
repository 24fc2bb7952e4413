/*
 * Hosts the navigation drawer and turns its selections into activity launches. onCreate inflates
 * the layout, then hands the drawer views and an ActionBarDrawerToggle to the DrawerFragment found
 * in it. A selection only stores an Intent; the toggle's close event calls onDrawerClosed, which
 * starts that intent or, with nothing pending, restores the title.
 */
package no.dravanor.loyaltyapp.core.main_navigation;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import no.dravanor.loyaltyapp.core.OfferStore;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.main_navigation.items.NavigationItem;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import no.dravanor.loyaltyapp.core.util.ViewUtils;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Activity extends android.app.Activity implements DrawerFragment.NavigationCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private DrawerFragment drawerFragment;
	/**
	 * Intent chosen by the last drawer selection, kept until the drawer finishes closing; null
	 * means there is nothing to launch.
	 */
	private Intent pendingIntent;
	private CharSequence title;
	public AnalyticsTracker analytics;
	public OfferStore offerStore;

	@Override
	public void onPositionSelected(int position) {
		// The position indexes the static DrawerFragment.items list; unlike onItemSelected,
		// nothing is tracked here.
		pendingIntent = DrawerFragment.itemAt(position).toIntent(this);
	}

	@Override
	public final void onItemSelected(NavigationItem item) {
		// Tracking uses analytics, so this must not run after onDestroy has cleared it.
		item.trackOpen(analytics, getApplicationContext());

		pendingIntent = item.toIntent(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so that views inflated here get Calligraphy's font handling.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public final void onDrawerClosed() {
		if (pendingIntent != null) {
			// Clearing the field stops a later plain close from relaunching the same intent.
			startActivity(pendingIntent);
			pendingIntent = null;
		} else {
			restoreActionBar();
		}
	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_navigation);

		analytics = AnalyticsTracker.getInstance(getApplicationContext());
		offerStore = OfferStore.getInstance(getApplicationContext());
		// Must follow setContentView, since the fragment is found by id in that layout.
		drawerFragment = (DrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		title = getTitle();

		// Set up the drawer.
		DrawerFragment fragment = drawerFragment;
		// The drawer fields are set directly on the fragment, whose onDestroyView clears them
		// again.
		fragment.drawerView = fragment.getActivity().findViewById(R.id.navigation_drawer);
		fragment.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// set a custom shadow that overlays the main content when the drawer opens
		Drawable shadow = fragment.drawerLayout.getResources().getDrawable(R.drawable.drawer_shadow);
		fragment.drawerLayout.setDrawerShadow(shadow, Gravity.START);

		ActionBar actionBar = fragment.getActivity().getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The drawer toggle ties together the proper interactions
		// between the navigation drawer and the action bar app icon.
		fragment.drawerToggle = new ActionBarDrawerToggle(fragment.getActivity(), fragment.drawerLayout, R.drawable.menu_drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public final void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);

				boolean drawerOpen = fragment.drawerLayout.isDrawerOpen(Gravity.LEFT);
				boolean drawerVisible = fragment.drawerLayout.isDrawerVisible(Gravity.LEFT);

				// Acts only when the drawer is neither open nor partly visible: once idle, the
				// host restores its action bar, and while the drawer is still dragging or
				// settling, the navigation mode is reset to standard.
				if (!drawerOpen && !drawerVisible) {

					if (newState == DrawerLayout.STATE_IDLE) {

						if (fragment.callbacks != null) {
							fragment.callbacks.restoreActionBar();
						}

					} else {
						fragment.getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					}
				}
			}

			@Override
			public final void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Drawer events may arrive while the fragment is not added, when getActivity()
				// would return null.
				if (fragment.isAdded()) {
					if (fragment.callbacks != null) {
						ViewUtils.hideKeyboard(drawerView);
					}
					// Rebuilding the options menu lets both onCreateOptionsMenu methods pick the
					// global or the activity menu for the new drawer state.
					fragment.getActivity().invalidateOptionsMenu();
				}
			}

			@Override
			public final void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (fragment.isAdded()) {
					fragment.getActivity().invalidateOptionsMenu();
					if (fragment.callbacks != null) {
						// Reaches this activity's onDrawerClosed, which starts any pending intent.
						fragment.callbacks.onDrawerClosed();
					}
				}
			}
		};
		// Defer code dependent on restoration of previous instance state.
		fragment.drawerLayout.post(new Runnable() {
			@Override
			public final void run() {
				// Posting defers syncState until after the current layout pass; the null check
				// covers onDestroyView having cleared drawerToggle first.
				if (fragment.drawerToggle != null) {
					fragment.drawerToggle.syncState();
				}
			}
		});
		fragment.drawerLayout.setDrawerListener(fragment.drawerToggle);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only show this activity's menu while the drawer is closed.
		if (!drawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main_navigation, menu);
			restoreActionBar();
			return true;
		}
		// While the drawer is open, the activity menu is skipped and DrawerFragment inflates the
		// global menu instead.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Flush before dropping the reference; tracking after this point would hit a null
		// tracker.
		analytics.flush();
		analytics = null;
		super.onDestroy();
		drawerFragment = null;
		pendingIntent = null;
		offerStore = null;
	}
}
