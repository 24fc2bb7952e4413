package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.f_2;
import com.google.gson.g;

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
	/**
	 * Each attribute type is given both a deserializer and a serializer, so values read in one
	 * form are written back in that same form by toJsonString.
	 */
	public static g getDefaultBuilder() {
		g b = new g();
		b.a(Boolean.class, new BooleanYesNoDeserializer());
		b.a(Boolean.class, new BooleanYesNoSerializer());
		b.a(ChildBirthYearAttr.class, new ChildBirthYearDeserializer());
		b.a(ChildBirthYearAttr.class, new ChildBirthYearSerializer());
		b.a(GenderAttr.class, new GenderDeserializer());
		b.a(GenderAttr.class, new GenderSerializer());
		b.a(InterestAttr.class, new InterestDeserializer());
		b.a(InterestAttr.class, new InterestSerializer());
		b.a(OpeningHoursAttr.class, new OpeningHoursDeserializer());
		b.a(OpeningHoursAttr.class, new OpeningHoursSerializer());
		b.a.add(new UserProfileAdapter());
		b.a();
		b.b = "yyyy-M-dd HH:mm:ss";
		return b;
	}

	public static f_2 getParser() {
		return getParser(null);
	}

	/**
	 * Only the exact UserInfoRRO class gets its own parser, and subclasses do not. Null or any
	 * other class gets a default parser that is built fresh on every call.
	 */
	public static f_2 getParser(Class<? extends AbstractRRO> cls) {
		if (UserInfoRRO.class.equals(cls)) {
			return UserInfoRRO.getParser();
		}
		return getDefaultBuilder().b();
	}

	/**
	 * Returns null when the JSON string cannot be turned into a JSONObject. The exception is only
	 * printed.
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
	 * The parser is chosen by the runtime class, so a UserInfoRRO instance is written with its own
	 * parser.
	 */
	public String toJsonString(){
		return getParser(getClass()).a(this);
	}
}
