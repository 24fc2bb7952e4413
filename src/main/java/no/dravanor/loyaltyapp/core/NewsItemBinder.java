/*
 * Fills a news list item view from one NewsRRO. It resets the content container and sizes the
 * image by the list image's aspect ratio. It then starts an image load whose callback swaps in the
 * bitmap, and sets the title and lead text.
 */
package no.dravanor.loyaltyapp.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;

import no.dravanor.loyaltyapp.core.api.rro.NewsRRO;
import no.dravanor.loyaltyapp.core.imageloading.ImageViewLoader;

public final class NewsItemBinder {

	protected NewsRRO news;

	public NewsItemBinder(NewsRRO news) {
		this.news = news;
	}

	public final void bind(View view, final Context context) {
		View content = view.findViewById(R.id.content);
		{
			// TODO Why is this necessary?
			content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			content.setAlpha(1.0f);
		}

		DynamicHeightImageView itemImage = (DynamicHeightImageView) view.findViewById(R.id.image);
		{
			Rect size = news.getListImage().getSize();
			final String url = news.getListImage().getUrl();
			if (size != null) {
				// The ratio is height over width, so a 600x400 image gives 0.667; with no size
				// known the ratio is set to 0.0.
				itemImage.setHeightRatio((double) size.height() / size.width());
			} else {

				itemImage.setHeightRatio(0.0);
			}
			// The placeholder is shown and any earlier drawable cleared, so the view shows the
			// placeholder until the load callback runs.
			itemImage.setBackgroundResource(R.drawable.image_placeholder);
			itemImage.setImageDrawable(null);

			new ImageViewLoader(itemImage).load(url, new ImageViewLoader.LoadCallback() {
				@Override
				public void onLoaded(ImageView imageView, Bitmap bmp) {
					// Once the bitmap arrives, a white background replaces the placeholder behind
					// it.
					imageView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
					imageView.setImageBitmap(bmp);
					imageView.setAdjustViewBounds(true);
				}
			});
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		{
			title.setText(news.getTitle());
		}

		TextView description = (TextView) view.findViewById(R.id.description);
		{
			description.setText(news.getLead());
		}
	}
}
