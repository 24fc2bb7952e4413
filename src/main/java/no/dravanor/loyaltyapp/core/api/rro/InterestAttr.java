/*
 * Pairs an interest code, the only field sent in JSON, with a string resource for its display
 * name. getMapping builds a shared code-to-interest table from AppConfig's option list the first
 * time it is called and returns that table afterwards.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.Expose;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.util.LoyaltyApp;
import no.dravanor.loyaltyapp.core.util.ReversibleMap;

public class InterestAttr {
	private static ReversibleMap<String, InterestAttr> mapping = null;

	@Expose
	private final String code;
	private final int stringResourceId;

	public InterestAttr(String code, int stringResourceId) {
		this.code = code;
		this.stringResourceId = stringResourceId;
	}

	public static ReversibleMap<String, InterestAttr> getMapping() {
		if (mapping != null) {
			return mapping;
		} else {
			mapping = new ReversibleMap<String, InterestAttr>();
			Context context = LoyaltyApp.getInstance();
			Resources resources = context.getResources();
			String[] options = AppConfig.Attributes.AttributeNames.interestOptions;
			for (int i = 0; i < options.length; i++) {
				// Resource names are one-based, so options[0] uses interest_name_1; getIdentifier
				// returns 0 when no such string exists.
				int id = resources.getIdentifier("interest_name_" + (i + 1), "string", context.getPackageName());
				mapping.put(options[i], new InterestAttr(options[i], id));
			}
			return mapping;
		}
	}

	public String getCode() {
		return code;
	}

	/**
	 * Resolves the label through the application context on each call.
	 */
	public String getString() {
		return LoyaltyApp.getInstance().getString(stringResourceId);
	}
}
