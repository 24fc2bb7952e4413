/*
 * Holds one profile's gender for Gson. The static table is filled once, when the class loads.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.util.ReversibleMap;

/**
 * Wraps the gender of a profile. MAPPING pairs the API's gender code with each Gender.
 */
public class GenderAttr {
	public enum Gender { MAN, WOMAN }

	public static final ReversibleMap<String, Gender> MAPPING;

	static {
		MAPPING = new ReversibleMap<String, Gender>();
		MAPPING.put("1", Gender.MAN);
		MAPPING.put("2", Gender.WOMAN);
	}

	/**
	 * Gson includes this field when built with excludeFieldsWithoutExposeAnnotation.
	 */
	@Expose
	private Gender gender;

	public GenderAttr(Gender gender) {
		this.gender = gender;
	}

	public Gender getGender() {
		return gender;
	}
}
