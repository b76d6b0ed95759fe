// Stand-in for the Mixpanel Android SDK's MixpanelAPI and MixpanelAPI.People (analytics service,
// not served by any registry). Plain stand-in: super properties and the distinct id live in
// memory; events and people updates are only logged, nothing is sent.
package com.mixpanel.android.mpmetrics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> sInstances = new HashMap<>();

    private final JSONObject mSuperProperties = new JSONObject();
    private final People mPeople = new People();
    private String mDistinctId = UUID.randomUUID().toString();

    /** One instance per project token, as the SDK keeps it. */
    public static MixpanelAPI getInstance(Context context, String token) {
        synchronized (sInstances) {
            MixpanelAPI instance = sInstances.get(token);
            if (instance == null) {
                instance = new MixpanelAPI();
                sInstances.put(token, instance);
            }
            return instance;
        }
    }

    public void track(String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties + " super " + getSuperProperties());
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        try {
            for (String key : keys(properties)) {
                mSuperProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "registerSuperProperties", e);
        }
    }

    public synchronized void unregisterSuperProperty(String name) {
        mSuperProperties.remove(name);
    }

    /** A copy, so callers cannot change the registered properties. */
    public synchronized JSONObject getSuperProperties() {
        try {
            return new JSONObject(mSuperProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public synchronized String getDistinctId() {
        return mDistinctId;
    }

    public synchronized void identify(String distinctId) {
        mDistinctId = distinctId;
    }

    /** Clears the super properties and starts a new anonymous distinct id. */
    public synchronized void reset() {
        for (String key : keys(mSuperProperties)) {
            mSuperProperties.remove(key);
        }
        mDistinctId = UUID.randomUUID().toString();
    }

    public void flush() {
        Log.d(TAG, "flush");
    }

    public People getPeople() {
        return mPeople;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    /** People profile updates; logged only. No in-app notification is ever available. */
    public static class People {
        public void identify(String distinctId) {
            Log.d(TAG, "people identify " + distinctId);
        }

        public void set(String name, Object value) {
            Log.d(TAG, "people set " + name + "=" + value);
        }

        public void set(JSONObject properties) {
            Log.d(TAG, "people set " + properties);
        }

        public void setOnce(JSONObject properties) {
            Log.d(TAG, "people setOnce " + properties);
        }

        public void setOnceMap(Map<String, Object> properties) {
            Log.d(TAG, "people setOnce " + properties);
        }

        public void union(String name, JSONArray values) {
            Log.d(TAG, "people union " + name + " " + values);
        }

        public void increment(String name, double increment) {
            Log.d(TAG, "people increment " + name + " " + increment);
        }

        public void unset(String name) {
            Log.d(TAG, "people unset " + name);
        }

        public void clearPushRegistrationId() {
            Log.d(TAG, "people clearPushRegistrationId");
        }

        public InAppNotification getNotificationIfAvailable() {
            return null;
        }

        public void showGivenNotification(InAppNotification notification, Activity parent) {
        }
    }
}
