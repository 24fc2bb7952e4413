package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.List;

/**
 * None of the lists are initialised here, so each getter can return null. Each NamedOpeningDayAttr
 * pairs a name with its hours.
 */
public class ShoppingMallRRO extends AbstractRRO {
	@a_2
	private String name;

	@a_2
	@c_2(a = "regular_opening_hours")
	private List<NamedOpeningDayAttr> openingHours;

	@a_2
	@c_2(a = "irregular_days")
	private List<NamedOpeningDayAttr> exceptionalDays;

	@a_2
	@c_2(a = "today_irregular_shops")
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
