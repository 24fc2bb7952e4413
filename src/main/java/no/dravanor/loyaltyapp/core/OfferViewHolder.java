package no.dravanor.loyaltyapp.core;

import android.content.Context;
import android.view.View;

import java.util.Date;

/**
 * Holds a view together with its context, two texts and an expiration date.
 */
public final class OfferViewHolder {
	/**
	 * Plain field holder; every field is public and set by the caller.
	 */
	public View view;
	public Context context;
	public Date expirationDate;
    public String primaryText;
    public String secondaryText;
}
