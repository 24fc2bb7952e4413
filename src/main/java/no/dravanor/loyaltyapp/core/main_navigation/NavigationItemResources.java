/*
 * Holds a navigation item's title string and icon drawable resource ids.
 */
package no.dravanor.loyaltyapp.core.main_navigation;

public final class NavigationItemResources {
	int titleRes, iconRes;

	public NavigationItemResources(int titleRes, int iconRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}
}
