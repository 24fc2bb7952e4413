/*
 * Supplies the shared Gson setup for the response objects in this package and turns any of them
 * back into JSON. getDefaultBuilder registers a paired deserializer and serializer for Boolean and
 * for each attribute type, adds a type adapter factory, and keeps only fields marked @Expose.
 * getParser picks a parser by class, and toJsonString and toJson serialize the current object with
 * the parser chosen for its runtime class.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import no.dravanor.loyaltyapp.core.api.rro.bonus_program.UserInfoRRO;
import no.dravanor.loyaltyapp.core.util.PropertyNotifier;
import no.dravanor.loyaltyapp.core.util.json.BooleanYesNoDeserializer;
import no.dravanor.loyaltyapp.core.util.json.BooleanYesNoSerializer;
import no.dravanor.loyaltyapp.core.util.json.ChildBirthYearDeserializer;
import no.dravanor.loyaltyapp.core.util.json.ChildBirthYearSerializer;
import no.dravanor.loyaltyapp.core.util.json.GenderDeserializer;
import no.dravanor.loyaltyapp.core.util.json.GenderSerializer;
import no.dravanor.loyaltyapp.core.util.json.InterestDeserializer;
import no.dravanor.loyaltyapp.core.util.json.InterestSerializer;
import no.dravanor.loyaltyapp.core.util.json.OpeningHoursDeserializer;
import no.dravanor.loyaltyapp.core.util.json.OpeningHoursSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all server -> application communication
 */
public abstract class AbstractRRO extends PropertyNotifier {
	public static GsonBuilder getDefaultBuilder() {
		GsonBuilder b = new GsonBuilder();
		b.registerTypeAdapter(Boolean.class, new BooleanYesNoDeserializer());
		b.registerTypeAdapter(Boolean.class, new BooleanYesNoSerializer());
		b.registerTypeAdapter(ChildBirthYearAttr.class, new ChildBirthYearDeserializer());
		b.registerTypeAdapter(ChildBirthYearAttr.class, new ChildBirthYearSerializer());
		b.registerTypeAdapter(GenderAttr.class, new GenderDeserializer());
		b.registerTypeAdapter(GenderAttr.class, new GenderSerializer());
		b.registerTypeAdapter(InterestAttr.class, new InterestDeserializer());
		b.registerTypeAdapter(InterestAttr.class, new InterestSerializer());
		b.registerTypeAdapter(OpeningHoursAttr.class, new OpeningHoursDeserializer());
		b.registerTypeAdapter(OpeningHoursAttr.class, new OpeningHoursSerializer());
		b.registerTypeAdapterFactory(new UserProfileAdapter());
		b.excludeFieldsWithoutExposeAnnotation();
		b.setDateFormat("yyyy-M-dd HH:mm:ss");
		return b;
	}

	public static Gson getParser() {
		return getParser(null);
	}

	/**
	 * UserInfoRRO gets its own parser; any other class, including null, gets a fresh Gson from the
	 * default builder.
	 */
	public static Gson getParser(Class<? extends AbstractRRO> cls) {
		if (UserInfoRRO.class.equals(cls)) {
			return UserInfoRRO.getParser();
		}
		return getDefaultBuilder().create();
	}

	/**
	 * Round-trips through the JSON string; if that string cannot be parsed, the stack trace is
	 * printed and null is returned.
	 */
	public JSONObject toJson(){
		JSONObject object = null;
		try {
			object = new JSONObject(toJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Passing the runtime class lets UserInfoRRO instances use their own parser.
	 */
	public String toJsonString(){
		return getParser(getClass()).toJson(this);
	}
}
