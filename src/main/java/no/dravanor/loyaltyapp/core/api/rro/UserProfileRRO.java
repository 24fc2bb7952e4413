/*
 * Holds a user's profile as bound from JSON by Gson, with each field's key taken from the nested
 * AttributeNames constants. Several values are kept in wire form and converted in the accessors.
 * The birthday is a yyyyMMdd string turned into a Date, the three children's birth years are
 * separate wrapper fields reached through an index from 0 to 2, and the gender goes through its
 * attribute wrapper. Some getters fill in data: a missing gender reads as MAN, missing interests
 * become a stored empty list, and a three-character zip code is padded and stored.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserProfileRRO extends AbstractRRO {

    /**
     * Shared by getBirthDay and setBirthDay. It is non-lenient, so a day of 31 in a 30-day month
     * fails to parse instead of rolling over into the next month.
     */
    public static final SimpleDateFormat BIRTH_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * Number of child birth year slots. getChildrenBirthYears and setChildrenBirthYears loop over
     * indexes 0 to 2, matching the three switch cases.
     */
    private static final int MAX_CHILDREN_COUNT = 3;
    static {
        BIRTH_DATE_FORMAT.setLenient(false);
    }

    @Expose
    @SerializedName(AttributeNames.PHONE_NUMBER)
    private String prefixedPhoneNumber;
    @Expose
    @SerializedName(AttributeNames.FIRST_NAME)
    private String firstName;
    @Expose
    @SerializedName(AttributeNames.LAST_NAME)
    private String lastName;
    @Expose
    @SerializedName(AttributeNames.EMAIL)
    private String email;
    @Expose
    @SerializedName(AttributeNames.BIRTHDAY)
    private String birthDay;
    @Expose
    @SerializedName(AttributeNames.GENDER)
    private GenderAttr gender;
    @Expose
    @SerializedName(AttributeNames.ZIP_CODE)
    private String zipCode;
    @Expose
    @SerializedName(AttributeNames.FIRST_CHILD_BIRTH_YEAR)
    private ChildBirthYearAttr firstChildBirthYear;
    @Expose
    @SerializedName(AttributeNames.SECOND_CHILD_BIRTH_YEAR)
    private ChildBirthYearAttr secondChildBirthYear;
    @Expose
    @SerializedName(AttributeNames.THIRD_CHILD_BIRTH_YEAR)
    private ChildBirthYearAttr thirdChildBirthYear;
    @Expose
    @SerializedName(AttributeNames.INTERESTS)
    private List<InterestAttr> interests;

    public static UserProfileRRO fromJson(String json) {
        return getParser().fromJson(json, UserProfileRRO.class);
    }

    /**
     * Returns null for a null or empty string, and also when parsing fails. The ParseException is
     * only printed, so callers cannot tell a bad value from a missing one.
     */
    public Date getBirthDay() {
        Date result = null;
        if (birthDay != null && !"".equals(birthDay)) {
            try {
                result = BIRTH_DATE_FORMAT.parse(birthDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Index 0, 1 and 2 select the first, second and third child. Any other index, or an empty
     * slot, yields null.
     */
    public Integer getChildBirthYear(int index) {
        ChildBirthYearAttr childBirthYear = null;

        switch (index) {
            case 0:
                childBirthYear = firstChildBirthYear;
                break;
            case 1:
                childBirthYear = secondChildBirthYear;
                break;
            case 2:
                childBirthYear = thirdChildBirthYear;
                break;
        }
        return childBirthYear != null ? childBirthYear.getYear() : null;
    }

    /**
     * Always returns three entries in child order, with null for each empty slot, so the list
     * length does not tell how many children are set.
     */
    public ArrayList<Integer> getChildrenBirthYears() {
        ArrayList<Integer> result = new ArrayList<>(MAX_CHILDREN_COUNT);
        for (int i = 0; i < MAX_CHILDREN_COUNT; i++) {
            result.add(getChildBirthYear(i));
        }
        return result;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Uses plain concatenation, so a null first or last name appears as the text null.
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    public GenderAttr.Gender getGender() {
        return gender == null ? GenderAttr.Gender.MAN : gender.getGender();
    }

    /**
     * Creates and stores an empty list when none was read. Callers can therefore add to the
     * returned list, and the additions stay in this object.
     */
    public List<InterestAttr> getInterests() {
        if (interests == null) {
            interests = new ArrayList<>();
        }
        return interests;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPrefixedPhoneNumber() {
        return prefixedPhoneNumber;
    }

    // Restores a leading zero lost from four-digit zip codes
    public String getZipCode() {
        if (zipCode != null) {
            // The padded value is written back to the field, so later serialization sends four
            // characters. For example, "123" becomes "0123", while values of any other length are
            // returned unchanged.
            zipCode = (zipCode.length() == 3) ? ("0" + zipCode) : zipCode;
        }
        return zipCode;
    }

    /**
     * A null date is ignored, so this setter cannot clear a stored birthday. A non-null date is
     * stored in yyyyMMdd form.
     */
    public void setBirthDay(Date value) {
        if (value != null) {
            birthDay = BIRTH_DATE_FORMAT.format(value);
        }
    }

    /**
     * A null value clears the chosen slot, and an index outside 0 to 2 changes nothing.
     */
    public void setChildBirthYear(int index, Integer value) {
        ChildBirthYearAttr childBirthYear = null;
        if (value != null) {
            childBirthYear = new ChildBirthYearAttr(value);
        }

        switch (index) {
            case 0:
                firstChildBirthYear = childBirthYear;
                break;
            case 1:
                secondChildBirthYear = childBirthYear;
                break;
            case 2:
                thirdChildBirthYear = childBirthYear;
                break;
        }
    }

    /**
     * The list must hold at least three elements, since get is called for indexes 0 to 2 and
     * throws IndexOutOfBoundsException on a shorter list. Elements past the third are ignored, and
     * a null list changes nothing.
     */
    public void setChildrenBirthYears(ArrayList<Integer> value) {
        if (value != null) {
            for (int i = 0; i < MAX_CHILDREN_COUNT; i++) {
                setChildBirthYear(i, value.get(i));
            }
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Always wraps the value in a new GenderAttr, so passing null stores a wrapper rather than
     * clearing the field.
     */
    public void setGender(GenderAttr.Gender value) {
        gender = new GenderAttr(value);
    }

    public void setInterests(List<InterestAttr> interests) {
        this.interests = interests;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPrefixedPhoneNumber(String prefixedPhoneNumber) {
        this.prefixedPhoneNumber = prefixedPhoneNumber;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }


    /**
     * Keys the fields are bound to in JSON. UserProfileAdapter maps them to and from the names
     * configured in AppConfig.
     */
    public static class AttributeNames {

        public static final String BIRTHDAY = "birthDay";
        public static final String EMAIL = "email";
        public static final String FIRST_CHILD_BIRTH_YEAR = "firstChildBirthYear";
        public static final String FIRST_NAME = "firstName";
        public static final String GENDER = "gender";
        public static final String INTERESTS = "interests";
        public static final String LAST_NAME = "lastName";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String SECOND_CHILD_BIRTH_YEAR = "secondChildBirthYear";
        public static final String THIRD_CHILD_BIRTH_YEAR = "thirdChildBirthYear";
        public static final String ZIP_CODE = "zipCode";
    }
}
