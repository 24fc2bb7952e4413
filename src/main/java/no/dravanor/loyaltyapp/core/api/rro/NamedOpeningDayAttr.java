package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.a.a_2;

public class NamedOpeningDayAttr extends AbstractRRO {
	@a_2
	private String name;

	@a_2
	private OpeningHoursAttr hours;

	/**
	 * Both formatHours and isClosed call into hours directly, so hours must be set.
	 */
	public String formatHours() {
		return getHours().format();
	}

	public OpeningHoursAttr getHours() {
		return hours;
	}

	public String getName() {
		return name;
	}

	public boolean isClosed() {
		return getHours().isClosed();
	}
}
