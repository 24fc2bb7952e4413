/*
 * Keeps one shared instance holding an offer id, which each forOffer call overwrites, plus a
 * public countdown timer slot. Static helpers fade views in or out over 300 ms.
 */
package no.dravanor.loyaltyapp.core;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import no.dravanor.loyaltyapp.core.util.animation.FadeInAnimator;
import no.dravanor.loyaltyapp.core.util.animation.FadeOutAnimator;

/**
 * Shared holder for a countdown timer and the current offer.
 */
public final class OfferTimerHelper {
	private static OfferTimerHelper instance;
	private Integer offerId;
	public CountDownTimer timer;

	protected OfferTimerHelper() {
	}

	/**
	 * Every caller gets the same object, so an earlier holder now points at the latest offer id.
	 */
	public static OfferTimerHelper forOffer(Integer offerId) {
		if (instance == null) {
			instance = new OfferTimerHelper();
		}
		instance.offerId = offerId;
		return instance;
	}

	public static void fadeIn(View view) {
		FadeInAnimator fadeIn = new FadeInAnimator();
		fadeIn.setDuration(300);
		fadeIn.fadeIn(view);
	}

	public static void setImageResourceIfChanged(ImageView imageView, int drawableResource) {
		Object drawableTag = imageView.getTag(R.id.tag_drawable);
		// The drawable id is kept in a view tag, so repeating the same resource does nothing; a
		// new resource hides the view, swaps the image and fades it in.
		if (drawableTag == null || ((Integer) drawableTag).intValue() != drawableResource) {
			imageView.setVisibility(View.INVISIBLE);
			imageView.setTag(R.id.tag_drawable, drawableResource);
			imageView.setImageResource(drawableResource);

			fadeIn(imageView);
		}
	}

	public static void fadeOut(View view) {
		FadeOutAnimator fadeOut = new FadeOutAnimator();
		fadeOut.setDuration(300);
		fadeOut.fadeOut(view, null);
	}

	/**
	 * Looks up the offer for the id most recently set through forOffer.
	 */
	public OfferRRO getOffer(Context context) {
		return OfferStore.getInstance(context).getOffer(offerId);
	}
}
