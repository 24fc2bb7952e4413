/*
 * Contract for main navigation entries. Each entry supplies its display resources, builds the
 * Intent that opens it, says whether it leaves the app and logs its own open event.
 */
package no.dravanor.loyaltyapp.core.main_navigation.items;

import android.content.Context;
import android.content.Intent;

import no.dravanor.loyaltyapp.core.main_navigation.NavigationItemResources;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;

public interface NavigationItem
{
	boolean isExternal();

	NavigationItemResources getItemResources();

	Intent toIntent(Context context);

	void trackOpen(AnalyticsTracker tracker, Context context);
}
