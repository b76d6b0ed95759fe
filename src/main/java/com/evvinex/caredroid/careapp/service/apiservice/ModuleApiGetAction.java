/*
 * Carries a parcelable GET request against a BelovedsModuleApi subclass for one locally stored
 * person. It is built through its Builder, parcelled into the ApiService intent, rebuilt by
 * CREATOR and run by execute under the session lock. It takes no query parameters. When getPerson
 * finds no person, it returns an empty LinkedItems rather than null. Equality covers all four
 * fields, token included.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

/**
 * Handle the call to a ModuleApi get for ApiService
 *
 */
public class ModuleApiGetAction extends ApiServiceAction {

    // ================================================================================================
    // CONSTRUCTOR
    // ================================================================================================

    public final SyncParameters mSyncParameters;
    public final long           mToken;
    public final long           mPersonLocalId;

    /**
     * Kept as a Class so it can be parcelled as Serializable; execute creates a new instance each
     * time, which needs a reachable no-argument constructor.
     */
    public final Class<? extends BelovedsModuleApi> mModuleApiClass;

    /**
     * A null sync parameters or API class throws NullPointerException; person id and token are
     * taken as given.
     */
    public ModuleApiGetAction(final SyncParameters syncParameters,
                              final long personLocalId,
                              final long token,
                              final Class<? extends BelovedsModuleApi> moduleApiClass) {
        this.mToken = token;
        this.mPersonLocalId = personLocalId;
        if (syncParameters == null) {
            throw new NullPointerException("Null syncParameters");
        }
        this.mSyncParameters = syncParameters;
        if (moduleApiClass == null) {
            throw new NullPointerException("Null moduleApiClass");
        }
        this.mModuleApiClass = moduleApiClass;
    }

    // ================================================================================================
    // BUILDER
    // ================================================================================================

    public static Builder builder() {
        // Each builder starts with fresh SyncParameters, which the public syncParameters setter
        // may replace.
        final Builder builder = new Builder();
        return builder.syncParameters(SyncParameters.create());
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

    public Class<? extends BelovedsModuleApi> getModuleApiClass() {
        return mModuleApiClass;
    }

    // ================================================================================================
    // EXECUTION
    // ================================================================================================

    @Override
    public Object execute(final Context context, final Session session) throws Exception {
        final Person person = getPerson();
        final LinkedItems result = new LinkedItems();
        // Without a person, the empty LinkedItems is returned and no API instance is made;
        // otherwise the module API's get result is returned, typed only as Object because this
        // class extends the raw ApiServiceAction.
        return null == person ? result : mModuleApiClass.newInstance()
                                                             .get(context,
                                                                  session,
                                                                  mSyncParameters,
                                                                  person);
    }

    // ================================================================================================
    // PARCELABLE
    // ================================================================================================

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order syncParameters, personLocalId, token, API class must match the reads in
        // CREATOR and the constructor's parameter order.
        dest.writeParcelable(mSyncParameters, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeLong(mToken);
        dest.writeSerializable(mModuleApiClass);
    }

    // ================================================================================================
    // EQUALS HASHCODE
    // ================================================================================================

    @Override
    public boolean equals(final Object other) {
        if (other == this) { return true; }
        if (!(other instanceof ModuleApiGetAction)) { return false; }
        final ModuleApiGetAction action = (ModuleApiGetAction) other;
        // All four fields must match for equality, so two requests that differ only in token are
        // distinct.
        return !(!mSyncParameters.equals(action.mSyncParameters)
                 || mPersonLocalId != action.mPersonLocalId
                 || mToken != action.mToken
                 || !mModuleApiClass.equals(action.mModuleApiClass));
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The same 1000003 multiply-and-XOR chain as the other actions; each long is folded to an
        // int by XORing its two 32-bit halves, so a token of 5 folds to 5.
        result = result * 1000003 ^ mSyncParameters.hashCode();
        result = result * 1000003 ^ (int) (mPersonLocalId ^ (mPersonLocalId >>> 32));
        result = result * 1000003 ^ (int) (mToken ^ (mToken >>> 32));
        result = result * 1000003 ^ mModuleApiClass.hashCode();
        return result;
    }

    public static final Parcelable.Creator<ModuleApiGetAction> CREATOR
            = new Parcelable.Creator<ModuleApiGetAction>() {
        @SuppressWarnings("unchecked")
        @Override
        public ModuleApiGetAction createFromParcel(final Parcel in) {
            // The unchecked cast relies on the parcel holding a BelovedsModuleApi subclass, as
            // written by writeToParcel.
            return new ModuleApiGetAction((SyncParameters) in.readParcelable(ModuleApiGetAction.class.getClassLoader()),
                                          in.readLong(),
                                          in.readLong(),
                                          (Class<? extends BelovedsModuleApi>) in.readSerializable());
        }

        @Override
        public ModuleApiGetAction[] newArray(final int size) {
            return new ModuleApiGetAction[size];
        }
    };

    // ================================================================================================
    // BUILDER
    // ================================================================================================

    public static final class Builder {

        public SyncParameters mSyncParameters;
        /**
         * Boxed and null until set; build unboxes them, so leaving either unset makes build throw
         * NullPointerException.
         */
        public Long mPersonLocalId;
        public Long mToken;

        public Class<? extends BelovedsModuleApi> mModuleApiClass;

        private Builder() {}

        /**
         * Public here, so callers may override the default installed by builder(); null is
         * rejected.
         */
        public Builder syncParameters(final SyncParameters syncParameters) {
            if (syncParameters == null) {
                throw new NullPointerException("Null syncParameters");
            }
            this.mSyncParameters = syncParameters;
            return this;
        }

        /**
         * Accepts null without checking; the constructor rejects it when build runs.
         */
        public Builder moduleApiClass(final Class<? extends BelovedsModuleApi> moduleApiClass) {
            this.mModuleApiClass = moduleApiClass;
            return this;
        }

        public Builder personLocalId(final long personLocalId) {
            this.mPersonLocalId = personLocalId;
            return this;
        }

        public Builder token(final long token) {
            this.mToken = token;
            return this;
        }

        /**
         * Any failing field check in the constructor surfaces here as a NullPointerException from
         * build.
         */
        public ModuleApiGetAction build() {
            return new ModuleApiGetAction(this.mSyncParameters,
                                          this.mPersonLocalId,
                                          this.mToken,
                                          this.mModuleApiClass);
        }
    }

}
