/*
 * Describes one shop: id, name, locations, description, links, image, contact number and named
 * opening days. Several fields are read from snake_case keys through @SerializedName. locations
 * starts as an empty list, while openingHours has no default and is null when its key is missing.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShopRRO extends AbstractRRO {
	@Expose
	private Integer id;

	@Expose
	private String name;

	@Expose
	private List<String> locations = new ArrayList<String>();

	@Expose
	private String description;

	@Expose
	private String url;

	@Expose
	@SerializedName("external_url")
	private String externalUrl;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("contact_number")
	private String contactNumber;

	@Expose
	@SerializedName("opening_hours")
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

	public ArrayList<NamedOpeningDayAttr> getOpeningHours() {
		return openingHours;
	}

	public String getUrl() {
		return url;
	}
}
