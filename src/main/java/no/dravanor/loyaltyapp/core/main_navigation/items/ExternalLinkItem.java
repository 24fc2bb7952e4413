/*
 * Navigation entry for a web address. It opens the URL through an ACTION_VIEW Intent, so another
 * installed app handles it. When the open is reported, the mall's own website is logged as its own
 * event, apart from any other link.
 */
package no.dravanor.loyaltyapp.core.main_navigation.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.main_navigation.NavigationItemResources;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;

public final class ExternalLinkItem implements NavigationItem
{
	private final NavigationItemResources itemResources;
	private final String url;

	public ExternalLinkItem(NavigationItemResources itemResources, String url)
	{
		this.itemResources = itemResources;
		this.url = url;
	}

	@Override
	public final boolean isExternal()
	{
		return true;
	}

	@Override
	public final NavigationItemResources getItemResources()
	{
		return itemResources;
	}

	@Override
	public final Intent toIntent(Context context)
	{
		// This is an implicit Intent: the system picks an app that can view the parsed URI, and
		// nothing here names a target component.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	@Override
	public final void trackOpen(AnalyticsTracker tracker, Context context)
	{
		// The match with AppConfig.mallUrl is exact and case-sensitive. A URL that differs even by
		// a trailing slash takes the generic branch and is logged with its url property.
		if (AppConfig.mallUrl.equals(url))
		{
			tracker.tracker.trackWithProperties("customer_website:open", null);
		}
		else
		{
			tracker.tracker.trackWithProperties("external_link", AnalyticsTracker.EventProperties.of("url", url));
		}
	}

}
