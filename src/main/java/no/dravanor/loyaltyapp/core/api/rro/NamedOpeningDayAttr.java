/*
 * Pairs a day or shop name with its opening hours; formatHours and isClosed delegate to the hours
 * object and require it to be present.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;

public class NamedOpeningDayAttr extends AbstractRRO {
	@Expose
	private String name;

	@Expose
	private OpeningHoursAttr hours;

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
