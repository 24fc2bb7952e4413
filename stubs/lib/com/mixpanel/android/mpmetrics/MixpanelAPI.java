/*
 * Stand-in for the Mixpanel analytics client, a service nothing here can reach. It keeps what it
 * is given in memory and sends nothing anywhere. Only the members the app calls.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    public final List<String> events = new ArrayList<>();
    public final JSONObject superProperties = new JSONObject();
    private final People people = new People();
    private String distinctId = UUID.randomUUID().toString();

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = instances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI();
            instances.put(token, instance);
        }
        return instance;
    }

    /**
     * Records only the event name; the properties that Mixpanel sends with the event are dropped.
     */
    public void track(String eventName, JSONObject properties) {
        events.add(eventName);
    }

    public void identify(String id) {
        distinctId = id;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void alias(String alias, String original) {
        events.add("$create_alias");
    }

    public void registerSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public People getPeople() {
        return people;
    }

    public void flush() {
    }

    /**
     * Leaves superProperties as they are, whereas Mixpanel's reset also clears stored super
     * properties.
     */
    public void reset() {
        distinctId = UUID.randomUUID().toString();
        people.distinctId = null;
    }

    private static void copy(JSONObject from, JSONObject to) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.remove(key);
            try {
                to.putOpt(key, from.opt(key));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static class People {
        public String distinctId;
        public final JSONObject properties = new JSONObject();

        public void identify(String id) {
            distinctId = id;
        }

        public void set(JSONObject values) {
            copy(values, properties);
        }
    }
}
