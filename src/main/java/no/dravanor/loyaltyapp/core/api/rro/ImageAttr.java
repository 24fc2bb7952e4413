package no.dravanor.loyaltyapp.core.api.rro;

import android.graphics.Rect;

import com.google.gson.a.a_2;

public class ImageAttr {
	@a_2
	private Integer width;

	@a_2
	private Integer height;

	@a_2
	private String url;

	/**
	 * Returns null unless both width and height are set.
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
