/*
 * Shows the list of shops inside the navigation screen's container. A GetShopListFragment,
 * attached through FragmentAttacher, does the fetch and reports to shopListCallback, which shows a
 * loader, parses the JSON reply into ShopItems and hands them to the ShopListAdapter. The search
 * box text drives the adapter's filter while the user types and again after each load, so a query
 * typed before the data arrives still applies. Tapping a shop row dials its number or opens its
 * web details, depending on a feature flag, while letter header rows ignore taps.
 */
package no.dravanor.loyaltyapp.core.shop_list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.ShopListRRO;
import no.dravanor.loyaltyapp.core.api.rro.ShopRRO;
import no.dravanor.loyaltyapp.core.shop_list.fetch.GetShopListFragment;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;

/**
 * {@link Activity} which lists the available shops.
 */
public class Activity extends no.dravanor.loyaltyapp.core.main_navigation.Activity {
	/**
	 * Shared by the list view, the load callback, the search watcher and the click handler; its
	 * shop lists stay null until the first load.
	 */
	ShopListAdapter adapter = new ShopListAdapter();

	private ListView getListView() {
		return (ListView) findViewById(R.id.list);
	}

	/**
	 * With pull true, the fragment held under the tag is removed before a new one is attached;
	 * onNewIntent passes true and onCreate passes false.
	 */
	private void loadShopList(boolean pull) {
		FragmentAttacher attacher = new FragmentAttacher(getFragmentManager(), "fragment.get_shop_list");
		if (pull) {
			attacher.remove();
		}
		attacher.listener = shopListCallback;
		attacher.attach(new GetShopListFragment());
	}

	private ConnectivityFragment.ConnectivityListener shopListCallback = new ConnectivityFragment.ConnectivityListener() {
		@Override
		public final void load() {
			LoaderFragment.showLoader(Activity.this);
		}

		@Override
		public final void onDataReceived(final Bundle data) {
			final String json = data.getString(RequestService.BUNDLE_JSON_MODEL);
			final ShopListRRO shopList = AbstractRRO.getParser().fromJson(json, ShopListRRO.class);

			final List<ShopListAdapter.ShopItem> list = new ArrayList<>();
			for (ShopRRO shop : shopList.getShops()) {
				list.add(new ShopListAdapter.ShopItem(shop));
			}

			// Both lists start as the same unfiltered list so the rows show at once; the filter
			// call below runs later and replaces visibleShops.
			Activity.this.adapter.allShops = list;
			Activity.this.adapter.visibleShops = list;
			Activity.this.adapter.buildRows();
			Activity.this.adapter.notifyDataSetChanged();

			// Reapplies the current search text to the new data; without it, a query typed before
			// the load would be ignored.
			Activity.this.adapter.getFilter().filter(((EditText) Activity.this.findViewById(R.id.search)).getText());

			LoaderFragment.hideLoader(Activity.this);
		}

		@Override
		public final void onDataRestored(final Bundle data) {
			// A restore only hides the loader and leaves the adapter as it is.
			LoaderFragment.hideLoader(Activity.this);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ViewGroup container = (ViewGroup) findViewById(R.id.container);

		final View view = getLayoutInflater().inflate(R.layout.activity_shop_list, null, false);

		container.addView(view);

		getListView().setAdapter(adapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Header rows are skipped; every other row is a ShopItem.
				if(!(adapter.getRow(position) instanceof ShopListAdapter.LetterItem)) {
					ShopListAdapter.ShopItem item = (ShopListAdapter.ShopItem) adapter.getRow(position);

					// ACTION_DIAL opens the dialer with the number filled in, without placing the
					// call.
					if (AppConfig.FeatureFlags.flatShopList) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + item.shop.getContactNumber()));
						startActivity(intent);
					} else {
						Intent intent = new Intent(Activity.this, no.dravanor.loyaltyapp.core.web_details.Activity.class);
						intent.putExtra("model_url", item.shop.getUrl());
						intent.putExtra("title", item.shop.getName());
						startActivity(intent);
						analytics.tracker.trackWithProperties("shop:open",
								AnalyticsTracker.EventProperties.of("id", Integer.valueOf(item.shop.getId())));
					}
				}
			}
		});

		loadShopList(false);

		((EditText) view.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				// Filter the list by what the user types in the search box.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(final Editable s) {}
		});

		// Tracked only on first creation, not when the activity is recreated from saved state.
		if (savedInstanceState == null) analytics.trackShopListOpened();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// A new intent forces a fresh fetch and counts as another opening.
		loadShopList(true);

		analytics.trackShopListOpened();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
