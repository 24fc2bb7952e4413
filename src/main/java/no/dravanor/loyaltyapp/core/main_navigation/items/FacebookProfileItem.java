package no.dravanor.loyaltyapp.core.main_navigation.items;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import no.dravanor.loyaltyapp.core.main_navigation.NavigationItemResources;
import no.dravanor.loyaltyapp.core.util.AnalyticsTracker;

public final class FacebookProfileItem implements NavigationItem
{
	private final NavigationItemResources itemResources;
	private final Long profileId;

	public FacebookProfileItem(NavigationItemResources itemResources, Long profileId)
	{
		this.itemResources = itemResources;
		this.profileId = profileId;
	}

	/**
	 * Returns the version code of the installed Facebook app, or -1 when it is not installed.
	 */
	private static int getFacebookVersion(Context context)
	{
		// The -1 stays as the result when the package lookup throws. Callers compare against -1 to
		// detect that the app is missing.
		int versionCode = -1;
		PackageManager packageManager = context.getPackageManager();
		try
		{
			versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException ignore)
		{
		}
		return versionCode;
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
		Uri url;
		if (getFacebookVersion(context) == -1)
		{
			url = Uri.parse("https://www.facebook.com/" + profileId);
		}
		else
		{
			url = Uri.parse("fb://profile/" + profileId);
		}
		return new Intent(Intent.ACTION_VIEW, url);
	}

	@Override
	public final void trackOpen(AnalyticsTracker tracker, Context context)
	{
		// Queries the package manager again instead of reusing the result from toIntent. The
		// outcome goes out as the boolean property facebook_installed.
		boolean installed = getFacebookVersion(context) != -1;
		tracker.tracker.trackWithProperties("facebook_profile:open",
				AnalyticsTracker.EventProperties.of("facebook_installed", Boolean.valueOf(installed)));
	}

}
