/*
 * Keeps the signed-in user's phone number, password, id, name and birthday as strings in one
 * private SharedPreferences file and reads them back. Each getInstance call builds a fresh object
 * over the given context or the application, and all state lives in the preferences, so every
 * instance sees the same values. Without a context, every read returns its default and every write
 * is dropped. Being authenticated means only that a password is stored.
 */
package no.dravanor.loyaltyapp.core.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.dravanor.loyaltyapp.core.util.LoyaltyApp;

public class Authenticator {
	/**
	 * Birthdays are stored as text in this year-month-day pattern, using the device default locale
	 * and time zone.
	 */
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final String PREFS_AUTH = "pref_auth";
	public static final String PREFS_AUTH_MOBILE_NUMBER = PREFS_AUTH + ".mobile_number";
	public static final String PREFS_AUTH_PASSWORD = PREFS_AUTH + ".password";
	public static final String PREFS_AUTH_USER_ID = PREFS_AUTH + ".user_id";
	public static final String PREFS_AUTH_USER_NAME = PREFS_AUTH + ".user_name";
	public static final String PREFS_AUTH_USER_BIRTHDAY = PREFS_AUTH + ".user_birthday";
	private final Context context;

	private Authenticator(Context context) {
		this.context = context;
	}

	private SharedPreferences getAuthSettings() {
		// A null result means no storage; getPreference and savePreference both check for it.
		return (context != null) ? context.getSharedPreferences(PREFS_AUTH, Context.MODE_PRIVATE)
				: null;
	}

	public static synchronized Authenticator getInstance() {
		return new Authenticator(LoyaltyApp.getInstance());
	}

	public static synchronized Authenticator getInstance(Context context) {
		return new Authenticator(context);
	}

	private String getPreference(String key, String defaultValue) {
		final SharedPreferences preferences = getAuthSettings();
		return (preferences != null) ? preferences.getString(key, defaultValue) : defaultValue;
	}

	private void savePreference(String key, String value) {
		final SharedPreferences preferences = getAuthSettings();

		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			// Putting a null value removes the key, which is how signOut and a null birthday clear
			// entries.
			editor.putString(key, value);
			// apply writes to disk in the background but updates the in-memory values at once, so
			// a read right after sees the new value.
			editor.apply();
		}
	}

	public String getInternationalPhoneNumber() {
		return getPreference(PREFS_AUTH_MOBILE_NUMBER, null);
	}

	public String getPassword() {
		return getPreference(PREFS_AUTH_PASSWORD, null);
	}

	public Date getUserBirthDay() {
		String value = getPreference(PREFS_AUTH_USER_BIRTHDAY, null);
		Date birthDay = null;
		if (value != null) {
			try {
				birthDay = DATE_FORMAT.parse(value);
			} catch (ParseException e) {
				// A stored value that does not parse is logged and the birthday is reported as
				// null.
				e.printStackTrace();
			}
		}
		return birthDay;
	}

	public String getUserId() {
		return getPreference(PREFS_AUTH_USER_ID, null);
	}

	public String getUserName() {
		return getPreference(PREFS_AUTH_USER_NAME, null);
	}

	public boolean isUserAuthenticated() {
		return getPassword() != null;
	}

	public void setInternationalPhoneNumber(String phoneNumber) {
		savePreference(PREFS_AUTH_MOBILE_NUMBER, phoneNumber);
	}

	public void setPassword(String password) {
		savePreference(PREFS_AUTH_PASSWORD, password);
	}

	public void setUserBirthDay(Date date) {
		String value = null;

		if (date != null) {
			value = DATE_FORMAT.format(date);
		}

		savePreference(PREFS_AUTH_USER_BIRTHDAY, value);
	}

	public void setUserId(String userId) {
		savePreference(PREFS_AUTH_USER_ID, userId);
	}

	public void setUserName(String name) {
		savePreference(PREFS_AUTH_USER_NAME, name);
	}

	public void signOut() {
		// The phone number is kept; after this, isUserAuthenticated returns false because the
		// password is gone.
		setUserId(null);
		setPassword(null);
		setUserName(null);
		setUserBirthDay(null);
	}
}
