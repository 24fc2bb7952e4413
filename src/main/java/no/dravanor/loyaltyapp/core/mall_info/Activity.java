/*
 * Opening-hours screen on top of the main navigation activity. It inflates its layout into the
 * shared container and attaches a MallInfoTask fragment that fetches the mall for the configured
 * API key. On the JSON reply it parses a ShoppingMallRRO and fills three lists: exceptional days,
 * a weekday and Saturday summary, and shops with special hours today. The listener shows the
 * loader when a request starts and hides it when data arrives or is restored. A new intent to a
 * running instance discards the earlier task and fetches again.
 */
package no.dravanor.loyaltyapp.core.mall_info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.LoaderFragment;
import no.dravanor.loyaltyapp.core.OpeningHoursBinder;
import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.api.RequestService;
import no.dravanor.loyaltyapp.core.api.rro.AbstractRRO;
import no.dravanor.loyaltyapp.core.api.rro.NamedOpeningDayAttr;
import no.dravanor.loyaltyapp.core.api.rro.ShoppingMallRRO;
import no.dravanor.loyaltyapp.core.mall_info.requests.MallInfoTask;
import no.dravanor.loyaltyapp.core.util.ConnectivityFragment;
import no.dravanor.loyaltyapp.core.util.FragmentAttacher;

/**
 * Screen showing the mall's opening hours and exceptional opening days
 */
public class Activity extends no.dravanor.loyaltyapp.core.main_navigation.Activity
{
	/**
	 * Root of the inflated layout. showMallInfo finds every list view inside it, and onCreate
	 * assigns it before loadMallInfo runs.
	 */
	protected View contentView;

	private ConnectivityFragment.ConnectivityListener loaderCallbacks = new ConnectivityFragment.ConnectivityListener()
	{
		@Override
		public void onDataReceived(Bundle bundle)
		{
			String data = bundle.getString(RequestService.BUNDLE_JSON_MODEL);
			// The reply is a JSON string in the bundle, parsed with the shared parser from
			// AbstractRRO.
			ShoppingMallRRO mall = AbstractRRO.getParser().fromJson(data, ShoppingMallRRO.class);

			showMallInfo(mall);
			LoaderFragment.hideLoader(Activity.this);
		}

		@Override
		public void onDataRestored(Bundle data)
		{
			// Only the loader is hidden here; this bundle is not parsed or shown.
			LoaderFragment.hideLoader(Activity.this);
		}

		@Override
		public void load()
		{
			LoaderFragment.showLoader(Activity.this);
		}

	};

	private void loadMallInfo(boolean isNew)
	{
		FragmentAttacher fragmentAttacher = new FragmentAttacher(getFragmentManager(), "fragment.get_shopping_mall");

		// With isNew true, remove() runs before attach, so the task under this tag is swapped for
		// the fresh one from forMall.
		if (isNew)
		{
			fragmentAttacher.remove();
		}

		fragmentAttacher.listener = loaderCallbacks;
		fragmentAttacher.attach(MallInfoTask.forMall(AppConfig.apiKey));
	}

	public final void showMallInfo(ShoppingMallRRO mall)
	{
		// The binder carries the mall, the root view and the context. All three are set before any
		// fill or show call reads them.
		OpeningHoursBinder binder = new OpeningHoursBinder(mall);
		binder.container = contentView;
		binder.context = this;

		binder.fillFromAttributes(binder.container.findViewById(R.id.exceptional_days_container),
				(ListView) binder.container.findViewById(R.id.exceptional_opening_hours), binder.mall.getExceptionalDays());

		// Weekdays are shown with the first day's hours, Saturday with the sixth day's
		List<NamedOpeningDayAttr> openingHours = binder.mall.getOpeningHours();
		// openingHours must hold at least six entries, or get(5) throws IndexOutOfBoundsException.
		// Only two rows are built; the days between index 0 and index 5, and any after index 5,
		// get no row of their own.
		List<OpeningHoursBinder.ListItem> rows = new ArrayList<>();
		OpeningHoursBinder.ListItem weekdays = binder.createItem(R.string.weekdays, openingHours.get(0).formatHours());
		OpeningHoursBinder.ListItem saturday = binder.createItem(R.string.saturday, openingHours.get(5).formatHours());
		rows.add(weekdays);
		rows.add(saturday);
		binder.showItems(binder.container.findViewById(R.id.opening_hours_container),
				(ListView) binder.container.findViewById(R.id.opening_hours), rows);

		// Today's shops with special hours are bound the same way as the exceptional days, through
		// fillFromAttributes.
		binder.fillFromAttributes(binder.container.findViewById(R.id.exceptional_shops_container),
				(ListView) binder.container.findViewById(R.id.exceptional_shops), binder.mall.getTodayExceptionalShops());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		contentView = getLayoutInflater().inflate(R.layout.activity_mall_info, null);
		container.addView(contentView);

		// Passing false skips remove(). After a recreation, a task fragment already under the tag
		// is left in place when attach runs.
		loadMallInfo(false);

		// The open is tracked only on first creation, so a restore does not count as another open.
		// onNewIntent tracks its own opens.
		if (savedInstanceState == null)
		{
			analytics.trackOpeningHoursOpened();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the reference to the inflated layout once the activity is destroyed.
		contentView = null;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Reloads with isNew true, which discards the earlier task before fetching, and counts the
		// new intent as another open.
		loadMallInfo(true);
		analytics.trackOpeningHoursOpened();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

}
