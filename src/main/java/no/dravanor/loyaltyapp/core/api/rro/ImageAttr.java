/*
 * Holds an image URL with optional pixel dimensions read from JSON.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import android.graphics.Rect;

import com.google.gson.annotations.Expose;

public class ImageAttr {
	@Expose
	private Integer width;

	@Expose
	private Integer height;

	@Expose
	private String url;

	/**
	 * Returns a rectangle anchored at 0,0, or null unless both width and height are present.
	 */
	public Rect getSize() {
		if (width != null && height != null) {
			return new Rect(0, 0, width, height);
		} else {
			return null;
		}
	}

	public String getUrl() {
		return url;
	}
}
