/*
 * Describes a shopping mall by name with three lists of named opening days: regular hours,
 * irregular days, and shops with irregular hours today, all read from snake_case keys. None of the
 * lists has a default, so each getter returns null when its key was absent.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShoppingMallRRO extends AbstractRRO {
	@Expose
	private String name;

	@Expose
	@SerializedName("regular_opening_hours")
	private List<NamedOpeningDayAttr> openingHours;

	@Expose
	@SerializedName("irregular_days")
	private List<NamedOpeningDayAttr> exceptionalDays;

	@Expose
	@SerializedName("today_irregular_shops")
	private List<NamedOpeningDayAttr> todayExceptionalShops;

	public List<NamedOpeningDayAttr> getExceptionalDays() {
		return exceptionalDays;
	}

	public String getName() {
		return name;
	}

	public List<NamedOpeningDayAttr> getOpeningHours() {
		return openingHours;
	}

	public List<NamedOpeningDayAttr> getTodayExceptionalShops() {
		return todayExceptionalShops;
	}
}
