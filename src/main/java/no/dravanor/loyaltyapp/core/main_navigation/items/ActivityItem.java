/*
 * Navigation entry for a screen inside the app. It returns the resources it was built with and
 * turns itself into an explicit Intent for the stored Activity class.
 */
package no.dravanor.loyaltyapp.core.main_navigation.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import no.dravanor.loyaltyapp.core.main_navigation.NavigationItemResources;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;

public final class ActivityItem implements NavigationItem
{
	public Class<? extends Activity> activityClass;
	private final NavigationItemResources itemResources;

	public ActivityItem(NavigationItemResources itemResources, Class<? extends Activity> activityClass)
	{
		this.itemResources = itemResources;
		this.activityClass = activityClass;
	}

	/**
	 * Returns false, which sets this entry apart from the URL and Facebook entries. Those two
	 * return true.
	 */
	@Override
	public final boolean isExternal()
	{
		return false;
	}

	@Override
	public final NavigationItemResources getItemResources()
	{
		return itemResources;
	}

	@Override
	public final Intent toIntent(Context context)
	{
		return new Intent(context, activityClass);
	}

	/**
	 * Sends no event to the tracker for this kind of entry.
	 */
	@Override
	public final void trackOpen(AnalyticsTracker tracker, Context context)
	{
	}

}
