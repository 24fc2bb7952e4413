/*
 * Wraps an opening-hours text, treating a missing value or the literal closed as closed.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.R;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;

public class OpeningHoursAttr {
	public static final String CLOSED = "closed";

	@Expose
	private String hours;

	@SuppressWarnings("unused")
	public OpeningHoursAttr() {
	}

	public OpeningHoursAttr(String hours) {
		this.hours = hours;
	}

	/**
	 * The no-arg constructor leaves hours null, which isClosed reports as closed.
	 */
	public static OpeningHoursAttr initClosed() {
		return new OpeningHoursAttr();
	}

	private String translateClosed() {
		return LoyaltyApp.getInstance().getString(R.string.closed);
	}

	@SuppressWarnings("unused")
	public String format() {
		return hours;
	}

	public boolean isClosed() {
		return hours == null || CLOSED.equals(hours);
	}

	/**
	 * Shows the localized closed string for closed hours and the raw text otherwise.
	 */
	@Override
	public String toString() {
		return isClosed() ? translateClosed() : format();
	}
}
