/*
 * Carries a parcelable GET request against a GeneralApi subclass, chosen by class, for one locally
 * stored person, along with string query parameters. A caller fills the Builder, builds the
 * immutable action and enqueues it. ApiService rebuilds it from the parcel, and execute then
 * instantiates the API class and returns whatever its get call yields, or null when getPerson
 * finds no person. equals and hashCode cover every field, token included, so two otherwise
 * identical requests with different tokens are not equal.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;

import java.util.HashMap;
import java.util.Map;

public class GeneralApiGetAction<R> extends ApiServiceAction<R> {

    // ================================================================================================
    // CONSTRUCTOR
    // ================================================================================================

    public final SyncParameters mSyncParameters;
    public final long           mToken;
    public final long           mPersonLocalId;

    /**
     * Stored as a Class rather than an instance so it can be written to a Parcel as Serializable;
     * a fresh instance is made on each execute.
     */
    public final Class<? extends GeneralApi> mGeneralApiClass;
    /**
     * Passed unchanged to the API's get; the builder's default is an empty map.
     */
    public final Map<String, String>         mQueryParameters;

    /**
     * Rejects null sync parameters, API class and query map; the two longs get no range check.
     */
    public GeneralApiGetAction(final SyncParameters syncParameters,
                               final long personLocalId,
                               final long token,
                               final Class<? extends GeneralApi> generalApi,
                               final Map<String, String> queryParameters) {
        this.mToken = token;
        this.mPersonLocalId = personLocalId;
        if (syncParameters == null) {
            throw new NullPointerException("Null syncParameters");
        }
        this.mSyncParameters = syncParameters;
        if (generalApi == null) {
            throw new NullPointerException("Null generalApiClass");
        }
        this.mGeneralApiClass = generalApi;
        if (queryParameters == null) {
            throw new NullPointerException("Null queryParameters");
        }
        this.mQueryParameters = queryParameters;
    }

    // ================================================================================================
    // BUILDER
    // ================================================================================================

    public static <R> Builder<R> builder() {
        // Starts each builder with fresh SyncParameters and an empty HashMap, so only person id,
        // token and API class still need setting before build.
        final Builder<R> builder = new Builder<>();
        return builder.syncParameters(SyncParameters.create()).queryParameters(new HashMap<String, String>());
    }

    // ================================================================================================
    // ABSTRACT CALLBACKS
    // ================================================================================================

    @Override
    public SyncParameters getSyncParameters() {
        return mSyncParameters;
    }

    @Override
    public long getToken() {
        return mToken;
    }

    @Override
    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public Class<? extends GeneralApi> getGeneralApiClass() {
        return mGeneralApiClass;
    }

    public Map<String, String> getQueryParameters() {
        return mQueryParameters;
    }

    // ================================================================================================
    // EXECUTION
    // ================================================================================================

    @SuppressWarnings("unchecked")
    @Override
    public R execute(final Context context, final Session session) throws Exception {
        Person person = getPerson();
        // newInstance needs a reachable no-argument constructor on the API class; if there is
        // none, the exception propagates to ApiService. When there is no person, no API instance
        // is made and the result is null.
        return null == person ? null : (R) mGeneralApiClass.newInstance().get(context, session, mSyncParameters, person, mQueryParameters);
    }

    // ================================================================================================
    // PARCELABLE
    // ================================================================================================

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order is syncParameters, personLocalId, token, API class, query map; CREATOR reads
        // in exactly this order and the constructor's parameters follow it, so any change must be
        // made in all three places.
        dest.writeParcelable(mSyncParameters, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeLong(mToken);
        dest.writeSerializable(mGeneralApiClass);
        dest.writeMap(mQueryParameters);
    }

    // ================================================================================================
    // EQUALS HASHCODE
    // ================================================================================================

    @Override
    public boolean equals(final Object other) {
        if (other == this) { return true; }
        if (!(other instanceof GeneralApiGetAction)) { return false; }
        final GeneralApiGetAction action = (GeneralApiGetAction) other;
        // True only if all five fields match; the double negation amounts to an AND of the five
        // equality tests.
        return !(!mSyncParameters.equals(action.mSyncParameters)
                 || mPersonLocalId != action.mPersonLocalId
                 || mToken != action.mToken
                 || !mGeneralApiClass.equals(action.mGeneralApiClass)
                 || !mQueryParameters.equals(action.mQueryParameters));
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each step multiplies the running value by 1000003 and XORs in the next field's hash.
        result = result * 1000003 ^ mSyncParameters.hashCode();
        // A long is folded to an int by XORing its high and low halves: for 0x100000007, 7 ^ 1
        // gives 6.
        result = result * 1000003 ^ (int) (mPersonLocalId ^ (mPersonLocalId >>> 32));
        result = result * 1000003 ^ (int) (mToken ^ (mToken >>> 32));
        result = result * 1000003 ^ mGeneralApiClass.hashCode();
        result = result * 1000003 ^ mQueryParameters.hashCode();
        return result;
    }

    public static final Parcelable.Creator<GeneralApiGetAction> CREATOR
            = new Parcelable.Creator<GeneralApiGetAction>() {
        @SuppressWarnings("unchecked")
        @Override
        public GeneralApiGetAction createFromParcel(final Parcel in) {
            // The map comes back as a HashMap, so any other Map type used at build time arrives as
            // a HashMap on the service side.
            return new GeneralApiGetAction((SyncParameters) in.readParcelable(GeneralApiGetAction.class.getClassLoader()),
                                           in.readLong(),
                                           in.readLong(),
                                           (Class<? extends GeneralApi>) in.readSerializable(),
                                           in.readHashMap(GeneralApiGetAction.class.getClassLoader()));
        }

        @Override
        public GeneralApiGetAction[] newArray(final int size) {
            return new GeneralApiGetAction[size];
        }
    };

    // ================================================================================================
    // BUILDER
    // ================================================================================================

    public static final class Builder<R> {

        public SyncParameters mSyncParameters;
        /**
         * Boxed so an unset value stays null; build unboxes it into the constructor's long
         * parameter, so personLocalId and token must both be set or build throws
         * NullPointerException.
         */
        public Long mPersonLocalId;
        public Long mToken;

        public Class<? extends GeneralApi> mGeneralApiClass;
        public Map<String, String> mQueryParameters;

        private Builder() {}

        /**
         * Private, so callers cannot replace the default sync parameters that builder() installs.
         */
        private Builder<R> syncParameters(final SyncParameters syncParameters) {
            if (syncParameters == null) {
                throw new NullPointerException("Null syncParameters");
            }
            this.mSyncParameters = syncParameters;
            return this;
        }

        public Builder<R> personLocalId(final long personLocalId) {
            this.mPersonLocalId = personLocalId;
            return this;
        }

        public Builder<R> token(final long token) {
            this.mToken = token;
            return this;
        }

        /**
         * Null is rejected here; leaving it unset is rejected by the constructor at build.
         */
        public Builder<R> generalApiClass(final Class<? extends GeneralApi> generalApiClass) {
            if (generalApiClass == null) {
                throw new NullPointerException("Null generalApiClass");
            }
            this.mGeneralApiClass = generalApiClass;
            return this;
        }

        /**
         * Replaces the default empty map rather than merging into it.
         */
        public Builder<R> queryParameters(final Map<String, String> queryParameters) {
            if (queryParameters == null) {
                throw new NullPointerException("Null queryParameters");
            }
            this.mQueryParameters = queryParameters;
            return this;
        }

        public GeneralApiGetAction<R> build() {
            return new GeneralApiGetAction<R>(this.mSyncParameters,
                                              this.mPersonLocalId,
                                              this.mToken,
                                              this.mGeneralApiClass,
                                              this.mQueryParameters);
        }
    }

}
