package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

public class NewsRRO extends AbstractRRO {
	@a_2
	private Integer id;

	@a_2
	private String title;

	@a_2
	private String lead;

	/**
	 * Neither image is initialised here. Callers choose between image and listImage and must
	 * handle null.
	 */
	@a_2
	private ImageAttr image;

	@a_2
	@c_2(a = "list_image")
	private ImageAttr listImage;

	@a_2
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
