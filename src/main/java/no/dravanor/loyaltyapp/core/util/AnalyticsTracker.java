/*
 * Sends app analytics events to Mixpanel through a lazily created singleton. AnalyticsTracker
 * wraps a MixpanelTracker that holds the MixpanelAPI client built from the configured token.
 * MixpanelTracker skips every tracking call while the development flag debugMixpanelTracking is
 * true. EventProperties builds the JSON payloads: its factory methods fill a JSONObject through
 * put, and fromProfile turns a user profile into Mixpanel person fields plus the parts of a parsed
 * phone number. Profile updates register their properties before tracking the event, so the event
 * goes out after those super properties are in place.
 */
package no.dravanor.loyaltyapp.core.util;

import android.content.Context;

import com.google.i18n.phonenumbers.Phonenumber;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import no.dravanor.loyaltyapp.core.AppConfig;
import no.dravanor.loyaltyapp.core.api.rro.GenderAttr;
import no.dravanor.loyaltyapp.core.api.rro.UserProfileRRO;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsTracker {
    /**
     * Shared instance, created on the first getInstance call and kept in this static field from
     * then on.
     */
    private static AnalyticsTracker instance;

    public final MixpanelTracker tracker;

    private AnalyticsTracker(Context context) {
        // Only the context of the first getInstance call reaches here, because later calls reuse
        // the existing instance.
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, AppConfig.mixpanelToken);
        tracker = new MixpanelTracker(mixpanel);
    }

    /**
     * Return an instance of the AnalyticsTracker.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        // Synchronized, so concurrent first calls still create only one tracker. Later calls
        // ignore their context argument.
        if(instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Friendly wrapper for common event types.
     */

    public void trackOpeningHoursOpened() {
        tracker.trackWithProperties("opening_hours:open", null);
    }

    public void trackProfileUpdated(UserProfileRRO profile) {
        // Passing true selects the full parse branch in fromProfile, which also adds the number in
        // connect format.
        EventProperties props = EventProperties.fromProfile(profile, true);
        // Properties registered here as super properties are attached by Mixpanel to later events,
        // including the one tracked on the next line.
        tracker.setProperties(props);
        tracker.trackWithProperties("profile:updated", null);
    }

    public void trackMemberCardOpened() {
        tracker.trackWithProperties("member_card:open", null);
    }

    public void trackNewsListOpened() {
        tracker.trackWithProperties("news_list:open", null);
    }

    public void trackOfferCollectionsOpened() {
        tracker.trackWithProperties("offer_collections:open", null);
    }

    public void trackShopListOpened() {
        tracker.trackWithProperties("shop_list:open", null);
    }

    public void flush() {
        // Calls the client directly, so queued events are flushed even when isEnabled is false.
        tracker.mixpanel.flush();
    }

    public static final class MixpanelTracker {
        public final MixpanelAPI mixpanel;

        public MixpanelTracker(MixpanelAPI mixpanel) {
            this.mixpanel = mixpanel;
        }

        /**
         * Tracking is on only while the debug flag is false. Each tracking method checks this on
         * every call rather than once at creation.
         */
        public static boolean isEnabled() {
            return !AppConfig.DevelopmentConfig.debugMixpanelTracking;
        }

        public void track(String event) {
            if(isEnabled()) mixpanel.track(event, null);
        }

        /**
         * Track an event with a set of custom properties.
         */
        public void trackWithProperties(String event, EventProperties props) {
            // A null props sends the event with no custom properties.
            JSONObject propsJson = props != null ? props.json : null;
            if(isEnabled()) mixpanel.track(event, propsJson);
        }

        /**
         * Set user properties.
         */
        public void setProperties(EventProperties props) {
            if(isEnabled()) {
                // The same JSON becomes both super properties for later events and the people
                // profile. props must be non-null, since its json is read without a check.
                mixpanel.registerSuperProperties(props.json);
                mixpanel.getPeople().set(props.json);
            }
        }

        /**
         * Identify current user.
         */
        public void identify(String userId) {
            if(isEnabled())
            mixpanel.getPeople().identify(userId);
        }
    }

    public static final class EventProperties {
        /**
         * Package-private so MixpanelTracker can read it directly. It is filled only through put.
         */
        JSONObject json = new JSONObject();

        public static EventProperties offerProperties(Integer offerId, Integer offerCollectionId) {
            EventProperties props = new EventProperties();
            // put returns this so the calls chain. org.json removes a key when it is put with
            // null, so a null offerId leaves offer_id out of the JSON.
            props.put("offer_id", offerId).put("offer_collection_id", offerCollectionId);
            return props;
        }

        public static EventProperties fromPhoneNumber(String phoneNumber) {
            EventProperties props = new EventProperties();
            props.putPhoneNumber(phoneNumber);
            return props;
        }

        public static EventProperties of(String key, Object value) {
            EventProperties props = new EventProperties();
            props.put(key, value);
            return props;
        }

        public static EventProperties fromProfile(UserProfileRRO profile, boolean isProfileUpdate) {
            EventProperties props = new EventProperties();
            // Keys starting with $ are Mixpanel's reserved people properties.
            props.put("$first_name", profile.getFirstName());
            props.put("$last_name", profile.getLastName());
            props.put("$email", profile.getEmail());
            props.put("birthday", profile.getBirthDay());

            try {
                // The zip code is sent as a number, so "0150" is sent as 150. parseInt throws
                // NumberFormatException for null or non-numeric text, which yields -1.
                props.put("zip_code", Integer.parseInt(profile.getZipCode()));
            } catch(NumberFormatException ex) {
                props.put("zip_code", -1);
            }

            // No gender set sends no gender.
            if (profile.getGender() == GenderAttr.Gender.MAN) {
                props.put("gender", "male");
            } else if (profile.getGender() == GenderAttr.Gender.WOMAN) {
                props.put("gender", "female");
            }

            // On an update the raw prefixed number is also sent, and a failed parse sends no phone
            // fields at all. Otherwise putPhoneNumber falls back to the raw string.
            if (isProfileUpdate) {
                String number = profile.getPrefixedPhoneNumber();
                try {
                    Phonenumber.PhoneNumber parsed = PhoneNumberParser.create().parse(number);
                    props.put("mobile_number", String.valueOf(parsed.getNationalNumber()));
                    props.put("country_code", String.valueOf(parsed.getCountryCode()));
                    props.put("phone_number_connect_format", number);
                } catch (PhoneNumberParser.AmbiguousNumberException e) {
                    e.printStackTrace();
                } catch (PhoneNumberParser.InvalidNumberException e) {
                    e.printStackTrace();
                }
            } else {
                props.putPhoneNumber(profile.getPrefixedPhoneNumber());
            }
            return props;
        }

        /**
         * A value that JSONObject rejects is printed and dropped, so that key stays unset and
         * chaining goes on.
         */
        private EventProperties put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /*
        Parse phone number string into its country code and mobile number constituents,
        and store separate values.
         */
        private void putPhoneNumber(String phoneNumber) {
            try {
                // For example, a parse giving country code 47 and national number 12345678 stores
                // mobile_number "12345678" and country_code "47".
                Phonenumber.PhoneNumber parsed = PhoneNumberParser.create().parse(phoneNumber);
                put("mobile_number", String.valueOf(parsed.getNationalNumber()));
                put("country_code", String.valueOf(parsed.getCountryCode()));
            } catch (PhoneNumberParser.AmbiguousNumberException e) {
                e.printStackTrace();
                put("mobile_number", phoneNumber);
                // Putting null removes country_code, so a failed parse sends only the raw string
                // as mobile_number.
                put("country_code", null);
            } catch (PhoneNumberParser.InvalidNumberException e) {
                e.printStackTrace();
                put("mobile_number", phoneNumber);
                put("country_code", null);
            }
        }
    }
}
