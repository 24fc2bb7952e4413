package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class ShopRRO extends AbstractRRO {
	@a_2
	private Integer id;

	@a_2
	private String name;

	/**
	 * Only locations is initialised here. openingHours and the string fields can be null.
	 */
	@a_2
	private List<String> locations = new ArrayList<String>();

	@a_2
	private String description;

	@a_2
	private String url;

	@a_2
	@c_2(a = "external_url")
	private String externalUrl;

	@a_2
	@c_2(a = "image_url")
	private String imageUrl;

	@a_2
	@c_2(a = "contact_number")
	private String contactNumber;

	@a_2
	@c_2(a = "opening_hours")
	private ArrayList<NamedOpeningDayAttr> openingHours;

	public String getContactNumber() {
		return contactNumber;
	}

	public String getDescription() {
		return description;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public Integer getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public List<String> getLocations() {
		return locations;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored list itself, so changes made by callers affect this shop.
	 */
	public ArrayList<NamedOpeningDayAttr> getOpeningHours() {
		return openingHours;
	}

	public String getUrl() {
		return url;
	}
}
