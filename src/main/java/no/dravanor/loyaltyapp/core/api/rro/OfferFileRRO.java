/*
 * Holds the thumbnail and the original image of an offer, each with a URL and a pixel size. When
 * AppConfig.DevelopmentConfig.useLoremPixelImages is on, both URL getters return a URL generated
 * from the stored size instead of the received one.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import android.graphics.Rect;

import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.AppConfig;

public class OfferFileRRO extends AbstractRRO {
	@Expose
	private String thumbnailUrl;

	@Expose
	private String originalUrl;

	@Expose
	private Integer thumbnailHeight;

	@Expose
	private Integer thumbnailWidth;

	@Expose
	private Integer originalHeight;

	@Expose
	private Integer originalWidth;

	/**
	 * The width goes in the first path segment and the height in the second; a missing value
	 * becomes the text null.
	 */
	private String getImageUrlBySize(Integer width, Integer height) {
		return "http://lorempixel.com/" + String.valueOf(width) + "/" + String.valueOf(height) + "/sports/";
	}

	/**
	 * Both original dimensions must be present, since they are unboxed into the rectangle.
	 */
	public Rect getOriginalSize() {
		return new Rect(0, 0, originalWidth, originalHeight);
	}

	@SuppressWarnings("unused")
	public String getOriginalUrl() {
		if (AppConfig.DevelopmentConfig.useLoremPixelImages) {
			return getImageUrlBySize(originalWidth, originalHeight);
		} else {
			return originalUrl;
		}
	}

	@SuppressWarnings("unused")
	public Rect getThumbnailSize() {
		return new Rect(0, 0, thumbnailWidth, thumbnailHeight);
	}

	public String getThumbnailUrl() {
		if (AppConfig.DevelopmentConfig.useLoremPixelImages) {
			return getImageUrlBySize(thumbnailWidth, thumbnailHeight);
		} else {
			return thumbnailUrl;
		}
	}
}
