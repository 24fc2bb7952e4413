/*
 * Describes one news item: id, title, lead text, link, and two images, a full one and one for list
 * display. Every field comes from the JSON key of the same name except listImage, which is read
 * from list_image.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewsRRO extends AbstractRRO {
	@Expose
	private Integer id;

	@Expose
	private String title;

	@Expose
	private String lead;

	@Expose
	private ImageAttr image;

	@Expose
	@SerializedName("list_image")
	private ImageAttr listImage;

	@Expose
	private String url;

	public Integer getId() {
		return id;
	}

	public ImageAttr getImage() {
		return image;
	}

	public String getLead() {
		return lead;
	}

	public ImageAttr getListImage() {
		return listImage;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
