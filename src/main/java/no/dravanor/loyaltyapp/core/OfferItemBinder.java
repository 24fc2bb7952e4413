/*
 * Binds one offer into an item view in one of two styles, GRID or DETAILS. The offer is looked up
 * by id in OfferStore each time it is needed. The style picks the image size and URL, margin
 * dimensions, ribbon and timer icons, and whether the time label gets a prefix. GRID also fills a
 * position indicator and animates a progress bar for activated offers; the other style resets the
 * content container and shows the like icon. Offers that can neither be activated nor are
 * activated get a used ribbon and a greyscale image.
 */
package no.dravanor.loyaltyapp.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.dravanor.loyaltyapp.core.api.rro.OfferRRO;
import no.dravanor.loyaltyapp.core.imageloading.ImageViewLoader;
import no.dravanor.loyaltyapp.core.util.animation.RepeatingTranslateAnimator;
import no.dravanor.loyaltyapp.core.util.time.TimeLeftFormatter;

public final class OfferItemBinder {

	public static final class ViewStyle {
		public static final int DETAILS = 0x01;
		public static final int GRID = 0x02;

		protected ViewStyle() {
		}
	}

	/**
	 * Only the id is kept; every getOffer call goes back to OfferStore, so bind reads the store's
	 * current offer object.
	 */
	private final Integer offerId;
	/**
	 * Read only in GRID style, as the two arguments of the position indicator string; set both
	 * before calling bind in that style.
	 */
	public Integer position;
	public Integer total;

	/**
	 * Any value other than GRID takes the default branch of each switch below.
	 */
	public int style = ViewStyle.DETAILS;

	/**
	 * Hides the view for null or empty text and returns false; otherwise shows the text and
	 * returns true, which bind uses to collect the visible fields.
	 */
	private static boolean setTextOrHide(TextView view, String value) {
		if (value == null || value.length() <= 0) {
			view.setVisibility(View.GONE);
			return false;
		} else {
			view.setText(value);
			view.setVisibility(View.VISIBLE);
			return true;
		}
	}

	public OfferItemBinder(Integer offerId) {
		this.offerId = offerId;
	}

	public final OfferRRO getOffer(Context context) {
		return OfferStore.getInstance(context).getOffer(offerId);
	}

	public final void bind(View view, final Context context) {
		{
			// image
			DynamicHeightImageView itemImage = (DynamicHeightImageView) view.findViewById(R.id.image);
			{
				OfferRRO offer = getOffer(context);
				Rect imageSize;
				// GRID uses the original image size and other styles the thumbnail size; a 400x300
				// image, for example, gives a height ratio of 0.75.
				switch (style) {
					case ViewStyle.GRID:
						imageSize = offer.getOriginalImageSize();
						break;
					default:
						imageSize = offer.getThumbnailImageSize();
						break;
				}
				itemImage.setHeightRatio((double) imageSize.height() / imageSize.width());
				itemImage.setBackgroundResource(R.drawable.image_placeholder);
				itemImage.setImageDrawable(null);

				ImageViewLoader loader = new ImageViewLoader(itemImage);
				String imageUrl;
				switch (style) {
					case ViewStyle.GRID:
						imageUrl = offer.getOriginalImageUrl();
						break;
					default:
						imageUrl = offer.getThumbnailImageUrl();
						break;
				}
				// The callback also greys out the image for offers that can neither be activated
				// nor are activated.
				loader.load(imageUrl, new GreyscaleImageCallback(offer));
			}
		}

		{
			// text fields
			List<TextView> textFields = new ArrayList<TextView>();

			OfferRRO offer = this.getOffer(context);

			String shopName = offer.getShopName();
			TextView toolbarTitle = (TextView) view.findViewById(R.id.title);
			if (OfferItemBinder.setTextOrHide(toolbarTitle, shopName)) {
				textFields.add(toolbarTitle);
			}

			String promotionHeader = offer.getHeader();
			TextView titleView = (TextView) view.findViewById(R.id.header);
			if (OfferItemBinder.setTextOrHide(titleView, promotionHeader)) {
				textFields.add(titleView);
			}

			String promotionContent = offer.getDescription();
			TextView contentView = (TextView) view.findViewById(R.id.description);
			if (OfferItemBinder.setTextOrHide(contentView, promotionContent)) {
				textFields.add(contentView);
			}

			// Only visible fields count, so with an empty shop name the header receives the top
			// margin; if all three are empty, no margins change.
			if (!textFields.isEmpty()) {
				// Add margins to the topmost and last text field of the promotion.
				TextView firstTextField = textFields.get(0);
				{
					// The margins are dimension resource ids resolved to pixels below; the cast
					// expects the layout parameters to be MarginLayoutParams.
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) firstTextField.getLayoutParams();
					int topMargin;
					switch (style) {
						case ViewStyle.GRID:
							topMargin = R.dimen.offer_details_primary_header_margin_top;
							break;
						default:
							topMargin = R.dimen.grid_item_primary_header_margin_top;
							break;
					}
					params.topMargin = context.getResources().getDimensionPixelSize(topMargin);
					// requestLayout makes the changed margin take effect.
					firstTextField.requestLayout();
				}

				TextView lastTextField = textFields.get(textFields.size() - 1);
				{
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lastTextField.getLayoutParams();
					int bottomMargin;
					switch (style) {
						case ViewStyle.GRID:
							bottomMargin = R.dimen.offer_details_text_margin_bottom;
							break;
						default:
							bottomMargin = R.dimen.grid_item_text_margin_bottom;
							break;
					}
					params.bottomMargin = context.getResources().getDimensionPixelSize(bottomMargin);
					lastTextField.requestLayout();
				}
			}
		}

		{
			// used ribbon
			ImageView usedRibbon = (ImageView) view.findViewById(R.id.used_ribbon);
			OfferRRO offer = getOffer(context);
			// The ribbon shows only when the offer can neither be activated nor is activated.
			if (offer.canBeActivated() || offer.isActivated()) {
				usedRibbon.setVisibility(View.GONE);
			} else {
				int resourceId;
				switch (style) {
					case ViewStyle.GRID:
						resourceId = R.drawable.ic_used_ribbon;
						break;
					default:
						resourceId = R.drawable.ic_grid_used_ribbon;
						break;
				}
				usedRibbon.setImageResource(resourceId);
				usedRibbon.setVisibility(View.VISIBLE);
			}
		}

		{
			// elapsed time
			ImageView elapsedTimeIcon = (ImageView) view.findViewById(R.id.elapsed_time_icon);
			{
				int iconResourceId;
				switch (style) {
					case ViewStyle.GRID:
						iconResourceId = R.drawable.ic_timer;
						break;
					default:
						iconResourceId = R.drawable.ic_grid_timer;
						break;
				}
				elapsedTimeIcon.setImageResource(iconResourceId);
			}

			TextView elapsedTimeLabel = (TextView) view.findViewById(R.id.elapsed_time_label);
			Date expirationDate;
			{
				TimeLeftFormatter formatter = new TimeLeftFormatter(context.getResources());
				String timeLabel;
				{
					expirationDate = getOffer(context).getExpirationDate();
					// More than a week away, the label is the absolute date in
					// AppConfig.dateFormat; within a week it is a count of days, hours or minutes.
					long secondsLeft = TimeLeftFormatter.secondsUntil(expirationDate);
					if (!TimeLeftFormatter.isWithinAWeek(secondsLeft)) {
						timeLabel = AppConfig.dateFormat.format(expirationDate);
					} else {
						// The division is on longs, so round gets a whole number and the count is
						// truncated: 200000 seconds gives 2 days, 7000 gives 1 hour, 3599 gives 59
						// minutes, and exactly 86400 falls to hours as 24.
						if (secondsLeft > 86400L) {
							// 24 hours / day.
							timeLabel = formatter.formatQuantity(R.plurals.days, Math.round((double) (secondsLeft / 86400L)));
						} else if (secondsLeft > 3600L) {
							// 60 minutes / hour.
							timeLabel = formatter.formatQuantity(R.plurals.hours, Math.round((double) (secondsLeft / 3600L)));
						} else {
							// 60 seconds / minute.
							timeLabel = formatter.formatQuantity(R.plurals.minutes, Math.round((double) (secondsLeft / 60L)));
						}
					}
				}
				int timeLabelTemplateId;
				// Uses the same one-week test as the label: within a week the elapsed-usage
				// template, otherwise valid-until.
				if (TimeLeftFormatter.isWithinAWeek(TimeLeftFormatter.secondsUntil(expirationDate))) {
					timeLabelTemplateId = R.string.offer_elapsed_usage;
				} else {
					timeLabelTemplateId = R.string.offer_valid_until;
				}
				// Only GRID prefixes the label with the template, as "template: label"; other
				// styles show the bare label.
				switch (style) {
					case ViewStyle.GRID:
						timeLabel = String.format("%s: %s", context.getString(timeLabelTemplateId), timeLabel);
						break;
				}
				elapsedTimeLabel.setText(timeLabel);
			}
		}

		switch (style) {
			case ViewStyle.GRID: {
				// position
				{
					String positionIndicator = context.getString(R.string.position_indicator, this.position, this.total);
					TextView positionView = (TextView) view.findViewById(R.id.position);
					positionView.setText(positionIndicator);
				}

				// progress indicator
				ViewGroup progressIndicatorBar = (ViewGroup) view.findViewById(R.id.progress_indicator);
				// The first child of the bar animates repeatedly while the offer is activated;
				// otherwise the whole bar is hidden.
				if (getOffer(context).isActivated()) {
					progressIndicatorBar.setVisibility(View.VISIBLE);

					RepeatingTranslateAnimator animator = new RepeatingTranslateAnimator();
					animator.setDuration(1000);
					animator.animateRepeatingBar(progressIndicatorBar.getChildAt(0));
				} else {
					progressIndicatorBar.setVisibility(View.GONE);
				}
			}
			break;
			default: {
				// TODO Why is this necessary?
				View content = view.findViewById(R.id.content);
				content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				content.setAlpha(1.0f);

				// like/dislike icon
				ImageView likesIcon = (ImageView) view.findViewById(R.id.likes_icon);
				// With favourites turned off the like icon is hidden; otherwise it shows the liked
				// or unliked drawable for this user.
				if (!AppConfig.FeatureFlags.favourites) {
					likesIcon.setVisibility(View.GONE);
				} else {
					if (getOffer(context).isLikedByUser()) {
						likesIcon.setImageResource(R.drawable.ic_grid_liked);
					} else {
						likesIcon.setImageResource(R.drawable.ic_grid_like);
					}
				}
			}
			break;
		}
	}

	/**
	 * Keeps the OfferRRO captured at bind time, so the colour decision uses that object's state
	 * when the load finishes.
	 */
	private static final class GreyscaleImageCallback implements ImageViewLoader.LoadCallback {
		private OfferRRO offer;

		public GreyscaleImageCallback(OfferRRO offer) {
			this.offer = offer;
		}

		@Override
		public void onLoaded(ImageView imageView, Bitmap bmp) {
			imageView.setAdjustViewBounds(true);
			imageView.setImageBitmap(bmp);
			// Clearing the filter keeps a greyscale filter set on this view earlier from staying
			// on an offer that is still usable.
			if (offer.canBeActivated() || offer.isActivated()) {
				imageView.setColorFilter(null);
			} else {
				// remove color
				ColorMatrix matrix = new ColorMatrix();
				// Saturation 0 maps every pixel to grey.
				matrix.setSaturation(0.0f);
				imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
			}
		}
	}
}
