package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * What one synchronisation request asks for: its strategy, the person it is for (local id, 0 for
 * none), the content types to sync (empty for all) and per content type a serialized argument
 * (a date range, a samples query, a topics page...). Requests travel as JSON in intents and in the
 * sync adapter's bundle ({@link #serialize()} / {@link #deserialize(String)}) and as parcels in
 * api service actions; the sync queue compares them with equals.
 */
public class SyncParameters implements Parcelable {

    /**
     * How much a request syncs, and who asked for it.
     */
    public enum Strategy {
        /** Everything, asked by the system sync adapter. */
        FULL_BY_SYSTEM,
        /** Everything, asked by the user. */
        FULL_BY_USER,
        /** Everything, asked at sign-in: connectors may sync only what the first screens show. */
        FULL_BY_USER_PREFETCH,
        /** The given content types for everyone. */
        FULL_FOR_CONTENT,
        /** Everything for one person. */
        FULL_FOR_PERSON,
        /** Everything for one person, unless the last full sync is recent. */
        FULL_FOR_PERSON_IF_NEEDED,
        /** The given content types for one person. */
        PARTIAL_FOR_PERSON;

        /**
         * @return true when the sync covers every person rather than a single one
         */
        public boolean isFull() {
            return this != FULL_FOR_PERSON && this != FULL_FOR_PERSON_IF_NEEDED && this != PARTIAL_FOR_PERSON;
        }
    }

    /**
     * One serialized argument for one content type (the content type code is the key).
     */
    public static class Argument {

        public final int mKey;
        public final String mValue;

        public Argument(int key, String value) {
            mKey = key;
            mValue = value;
        }
    }

    /**
     * Empty parameters, for api calls that take parameters but need none. Not to be changed.
     */
    public static final SyncParameters NO_PARAMS = new SyncParameters();

    private static final Gson GSON = new Gson();

    public Strategy strategy;
    public long personId;
    public ArrayList<Integer> contentTypes = new ArrayList<Integer>();
    public HashMap<Integer, String> arguments = new HashMap<Integer, String>();

    public SyncParameters() {
        this(Strategy.FULL_BY_USER);
    }

    public SyncParameters(Strategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Copy, so that a connector can change its parameters without touching the request's.
     */
    public SyncParameters(SyncParameters other) {
        strategy = other.strategy;
        personId = other.personId;
        contentTypes = new ArrayList<Integer>(other.contentTypes);
        arguments = new HashMap<Integer, String>(other.arguments);
    }

    public static SyncParameters create() {
        return new SyncParameters();
    }

    public static SyncParameters create(Strategy strategy) {
        return new SyncParameters(strategy);
    }

    public static SyncParameters deserialize(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            final SyncParameters parameters = GSON.fromJson(json, SyncParameters.class);
            if (parameters != null) {
                if (parameters.contentTypes == null) parameters.contentTypes = new ArrayList<Integer>();
                if (parameters.arguments == null) parameters.arguments = new HashMap<Integer, String>();
            }
            return parameters;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String serialize() {
        return GSON.toJson(this);
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public ArrayList<Integer> getContentTypes() {
        return contentTypes;
    }

    /**
     * The first requested content type, or -1 when the request is for every type.
     */
    public int getContentType() {
        return contentTypes.isEmpty() || contentTypes.get(0) == null ? -1 : contentTypes.get(0);
    }

    public void setContentTypes(Integer... types) {
        setContentTypes(types == null ? null : Arrays.asList(types));
    }

    public void setContentTypes(Collection<Integer> types) {
        contentTypes = new ArrayList<Integer>();
        if (types != null) {
            contentTypes.addAll(types);
        }
    }

    public boolean hasArguments() {
        return !arguments.isEmpty();
    }

    /**
     * The argument given for this content type, or null.
     */
    public String getArguments(int key) {
        return arguments.get(key);
    }

    public Map<Integer, String> getArguments() {
        return arguments;
    }

    /**
     * Replaces the arguments with the given one; null clears them.
     */
    public void setArguments(Argument argument) {
        arguments.clear();
        if (argument != null) {
            arguments.put(argument.mKey, argument.mValue);
        }
    }

    public void setArguments(int key, String value) {
        setArguments(new Argument(key, value));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SyncParameters that = (SyncParameters) o;
        return personId == that.personId && strategy == that.strategy
                && contentTypes.equals(that.contentTypes) && arguments.equals(that.arguments);
    }

    @Override
    public int hashCode() {
        int result = strategy == null ? 0 : strategy.hashCode();
        result = 31 * result + (int) (personId ^ (personId >>> 32));
        result = 31 * result + contentTypes.hashCode();
        result = 31 * result + arguments.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SyncParameters" + serialize();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialize());
    }

    public static final Creator<SyncParameters> CREATOR = new Creator<SyncParameters>() {
        @Override
        public SyncParameters createFromParcel(Parcel in) {
            return deserialize(in.readString());
        }

        @Override
        public SyncParameters[] newArray(int size) {
            return new SyncParameters[size];
        }
    };
}
