/*
 * Translates a user profile's JSON between the key names set in AppConfig and the fixed key names
 * that the UserProfileRRO fields are bound to. afterRead walks a JSON tree and moves each
 * configured key to its RRO name, so the fields' @SerializedName annotations find their values.
 * beforeWrite moves each RRO key back to its configured name. After those renames, an empty or
 * null zip code or email is dropped from the output when AppConfig marks that field as not
 * required. Both methods list the same eleven attributes, so an attribute added to one belongs in
 * the other.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.util.CustomizedTypeAdapter;

public class UserProfileAdapter extends CustomizedTypeAdapter<UserProfileRRO> {

    public UserProfileAdapter() {
        super(UserProfileRRO.class);
    }

    /**
     * Runs only on outgoing JSON and only after the keys have been renamed back, which is why it
     * looks fields up by their AppConfig names. A required field is kept even when empty.
     */
    private void removeOptionalEmptyAttributes(JsonObject jsonObject) {
        if (!AppConfig.zipCodeRequired) {
            removeStringAttributeIfEmpty(jsonObject, AppConfig.Attributes.AttributeNames.zipCode);
        }
        if (!AppConfig.emailRequired) {
            removeStringAttributeIfEmpty(jsonObject, AppConfig.Attributes.AttributeNames.email);
        }
    }

    private void removeStringAttributeIfEmpty(JsonObject jsonObject, String fieldName) {
        JsonElement value = jsonObject.get(fieldName);
        if (value != null) {
            // A missing key is left alone, but an explicit JSON null or a zero-length string is
            // deleted. A whitespace-only value such as " " has length one and stays.
            if (value instanceof JsonNull || value.getAsString().length() == 0) {
                jsonObject.remove(fieldName);
            }
        }
    }

    // Moves the value stored under one key to another key
    private void renameAttribute(JsonObject jsonObject, String from, String to) {
        // JsonObject.remove returns the removed element, or null when the key was absent, so a
        // missing attribute adds nothing instead of a null under the new name. If the target key
        // already exists, add replaces its value.
        JsonElement value = jsonObject.remove(from);
        if (value != null) {
            jsonObject.add(to, value);
        }
    }

    @Override
    protected void afterRead(JsonElement element) {
        // Anything other than a JSON object, such as a JSON null or an array, passes through
        // untouched.
        if (element instanceof JsonObject) {
            JsonObject jsonObject = element.getAsJsonObject();
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.phoneNumber, UserProfileRRO.AttributeNames.PHONE_NUMBER);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.firstName, UserProfileRRO.AttributeNames.FIRST_NAME);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.lastName, UserProfileRRO.AttributeNames.LAST_NAME);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.email, UserProfileRRO.AttributeNames.EMAIL);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.birthday, UserProfileRRO.AttributeNames.BIRTHDAY);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.gender, UserProfileRRO.AttributeNames.GENDER);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.zipCode, UserProfileRRO.AttributeNames.ZIP_CODE);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.firstChildBirthYear, UserProfileRRO.AttributeNames.FIRST_CHILD_BIRTH_YEAR);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.secondChildBirthYear, UserProfileRRO.AttributeNames.SECOND_CHILD_BIRTH_YEAR);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.thirdChildBirthYear, UserProfileRRO.AttributeNames.THIRD_CHILD_BIRTH_YEAR);
            renameAttribute(jsonObject, AppConfig.Attributes.AttributeNames.interests, UserProfileRRO.AttributeNames.INTERESTS);
        }
    }

    @Override
    protected void beforeWrite(UserProfileRRO src, JsonElement output) {
        if (output instanceof JsonObject) {
            JsonObject jsonObject = output.getAsJsonObject();
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.PHONE_NUMBER, AppConfig.Attributes.AttributeNames.phoneNumber);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.FIRST_NAME, AppConfig.Attributes.AttributeNames.firstName);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.LAST_NAME, AppConfig.Attributes.AttributeNames.lastName);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.EMAIL, AppConfig.Attributes.AttributeNames.email);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.BIRTHDAY, AppConfig.Attributes.AttributeNames.birthday);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.GENDER, AppConfig.Attributes.AttributeNames.gender);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.ZIP_CODE, AppConfig.Attributes.AttributeNames.zipCode);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.FIRST_CHILD_BIRTH_YEAR, AppConfig.Attributes.AttributeNames.firstChildBirthYear);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.SECOND_CHILD_BIRTH_YEAR, AppConfig.Attributes.AttributeNames.secondChildBirthYear);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.THIRD_CHILD_BIRTH_YEAR, AppConfig.Attributes.AttributeNames.thirdChildBirthYear);
            renameAttribute(jsonObject, UserProfileRRO.AttributeNames.INTERESTS, AppConfig.Attributes.AttributeNames.interests);
            // Must follow the renames, because it looks up the AppConfig key names, which only
            // exist in the object once the renames above have run.
            removeOptionalEmptyAttributes(jsonObject);
        }
    }
}
