/*
 * Builds the list of navigation entries once, at class load, from AppConfig flags, and shows it in
 * a ListView. On a fresh start, onCreate selects the entry whose activity class matches the host;
 * after recreation it restores the saved position. A click highlights a row, closes the drawer and
 * reports to the host through NavigationCallbacks. The host Activity assigns drawerLayout,
 * drawerView and drawerToggle directly, and onDestroyView clears them.
 */
package no.dravanor.loyaltyapp.core.main_navigation;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.main_navigation.items.ActivityItem;
import no.dravanor.loyaltyapp.core.main_navigation.items.ExternalLinkItem;
import no.dravanor.loyaltyapp.core.main_navigation.items.FacebookProfileItem;
import no.dravanor.loyaltyapp.core.main_navigation.items.NavigationItem;

/**
 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
 */
@SuppressWarnings("WeakerAccess")
public class DrawerFragment extends Fragment implements ListView.OnItemClickListener {

	/**
	 * Shared by every instance and by DrawerItemAdapter; the list index, ListView position and
	 * itemAt argument are the same number.
	 */
	public static ArrayList<NavigationItem> items;

	static {
		// The order of adds sets the row order. Coupons, member card and profile are always added;
		// with every flag off, no mall URL and no Facebook id, the list is coupons (0), member
		// card (1), profile (2).
		items = new ArrayList<>();
		NavigationItemResources couponItemResources = new NavigationItemResources(R.string.coupons, R.drawable.ic_coupons);
		items.add(new ActivityItem(couponItemResources, no.dravanor.loyaltyapp.core.offer_collections.Activity.class));

		if (AppConfig.FeatureFlags.bonusProgramEnabled) {
			NavigationItemResources bonusProgramItemResources = new NavigationItemResources(R.string.bonus_program, R.drawable.ic_bonus_program);
			items.add(new ActivityItem(bonusProgramItemResources, no.dravanor.loyaltyapp.core.bonus_program.Activity.class));
		}

		if (AppConfig.FeatureFlags.newsList) {
			NavigationItemResources newsfeedItemResources = new NavigationItemResources(R.string.newsfeed, R.drawable.ic_newsfeed);
			items.add(new ActivityItem(newsfeedItemResources, no.dravanor.loyaltyapp.core.news_list.Activity.class));
		}

		if (AppConfig.FeatureFlags.shopList) {
			NavigationItemResources shopListItemResources = new NavigationItemResources(R.string.shops, R.drawable.ic_shops);
			items.add(new ActivityItem(shopListItemResources, no.dravanor.loyaltyapp.core.shop_list.Activity.class));
		}

		if (AppConfig.FeatureFlags.mallInfo) {
			NavigationItemResources openingHoursItemResources = new NavigationItemResources(R.string.opening_hours, R.drawable.ic_opening_hours);
			items.add(new ActivityItem(openingHoursItemResources, no.dravanor.loyaltyapp.core.mall_info.Activity.class));
		}

		NavigationItemResources myLoyaltyCardItemResources = new NavigationItemResources(R.string.member_card, R.drawable.ic_membershipcard);
		items.add(new ActivityItem(myLoyaltyCardItemResources, no.dravanor.loyaltyapp.core.member_card.Activity.class));

		NavigationItemResources profileItemResources = new NavigationItemResources(R.string.my_profile, R.drawable.ic_profile);
		items.add(new ActivityItem(profileItemResources, no.dravanor.loyaltyapp.core.profile.Activity.class));

		// TextUtils.isEmpty skips the website entry for both a null and an empty URL.
		if (!TextUtils.isEmpty(AppConfig.mallUrl)) {
			NavigationItemResources websiteItemResources = new NavigationItemResources(R.string.websites, R.drawable.ic_website);
			items.add(new ExternalLinkItem(websiteItemResources, AppConfig.mallUrl));
		}

		// Only null is checked here, so an empty id still adds the entry.
		if (AppConfig.facebookProfileId != null) {
			NavigationItemResources facebookItemResources = new NavigationItemResources(R.string.facebook, R.drawable.ic_facebook);
			items.add(new FacebookProfileItem(facebookItemResources, AppConfig.facebookProfileId));
		}
	}

	/**
	 * Bundle key for selectedPosition, written in onSaveInstanceState and read in onCreate.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * A pointer to the current callbacks instance (the Activity).
	 */
	NavigationCallbacks callbacks;
	/**
	 * References to windows views and objects
	 */
	ActionBarDrawerToggle drawerToggle;
	/**
	 * Set by the host activity's onCreate and nulled in onDestroyView, so it can be null outside
	 * that span.
	 */
	DrawerLayout drawerLayout;
	View drawerView;
	/**
	 * The list of navigation items
	 */
	private ListView listView;
	/**
	 * The position of the selected navigation item
	 */
	private int selectedPosition = 0;
	/**
	 * Whether the selected position was restored from saved state.
	 */
	private boolean restoredFromState;

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to items.size() - 1.
	 */
	public static NavigationItem itemAt(int position) {
		return items.get(position);
	}

	/**
	 * selectedPosition is not changed here, so the checked row ends up at selectedPosition: with
	 * selectedPosition 0 and a click on row 3, row 3 is unchecked and row 0 is checked.
	 */
	private void highlightItem(int position) {
		listView.setItemChecked(position, false);
		listView.setItemChecked(selectedPosition, true);
	}

	/**
	 * @return the value of {@link DrawerLayout#isDrawerOpen(View)} for the internal common
	 * view {@link #drawerView}, or false if the drawer layout is not set.
	 * @see DrawerLayout#isDrawerOpen(View)
	 */
	public final boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	/**
	 * setHasOptionsMenu makes the system call this fragment's onCreateOptionsMenu and
	 * onOptionsItemSelected.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// Casting at attach makes a host without NavigationCallbacks fail immediately rather than
		// at the first callback.
		try {
			callbacks = (NavigationCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration to the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			int initial = selectedPosition;
			// Picks the first ActivityItem whose activityClass equals the host's class; if there
			// is none, the position stays 0. Example: when hosted by the member card activity with
			// every flag off, the loop stops at 1.
			for (int i = 0; i < DrawerFragment.items.size(); i++) {
				if (itemAt(i) instanceof ActivityItem && ((ActivityItem) itemAt(i)).activityClass.equals(getActivity().getClass())) {
					initial = i;
					break;
				}
			}
			selectedPosition = initial;
		} else {
			// A recreated fragment trusts the saved position instead of rescanning; getInt yields
			// 0 if the key is absent.
			selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			restoredFromState = true;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Show the global actions while the drawer is open.
		if (drawerLayout != null && isDrawerOpen()) {
			// The global menu appears only while the drawer is open; Activity's own
			// onCreateOptionsMenu covers the closed case.
			inflater.inflate(R.menu.global, menu);
			getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// set refs
		View view = inflater.inflate(R.layout.fragment_main_navigation, container, false);

		listView = (ListView) view.findViewById(R.id.navigation_items);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new DrawerItemAdapter(items));
		listView.setItemChecked(selectedPosition, true);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		drawerToggle = null;
		listView = null;
		drawerLayout = null;
		drawerView = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NavigationItem item = itemAt(position);
		// Both branches highlight the row and close the drawer; external items go to
		// onItemSelected, which also tracks the open, and the rest go to onPositionSelected.
		if (item.isExternal()) {
			highlightItem(position);
			if (drawerLayout != null) {
				drawerLayout.closeDrawer(drawerView);
			}
			if (callbacks != null) {
				callbacks.onItemSelected(item);
			}
		} else {
			highlightItem(position);
			if (drawerLayout != null) {
				drawerLayout.closeDrawer(drawerView);
			}
			if (callbacks != null) {
				callbacks.onPositionSelected(position);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true if the toggle consumed the item, otherwise whatever the superclass returns;
		// super is consulted only when the toggle did not handle it.
		boolean handled = drawerToggle.onOptionsItemSelected(item);
		if (!handled && super.onOptionsItemSelected(item)) {
			return true;
		}

		return handled;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated fragment restores the highlight in onCreate.
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface NavigationCallbacks {
		void onPositionSelected(int position);

		void onItemSelected(NavigationItem item);

		void onDrawerClosed();

		void restoreActionBar();
	}
}
