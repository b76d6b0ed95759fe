/*
 * Carries a parcelable POST of one model object through a BelovedsModuleApi subclass for one
 * locally stored person. The model travels inside a ParcelableWrapper so it can ride in the
 * ApiService intent. CREATOR rebuilds the wrapper, and execute unwraps it, casts it to T and hands
 * it to the API's post. The Builder starts with fresh SyncParameters; the caller sets person id,
 * token, API class and wrapper, and the constructor rejects any that are missing. When getPerson
 * finds no person, execute returns an empty LinkedItems and posts nothing.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.ParcelableWrapper;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

/**
 * Handle the call to a ModuleApi post for ApiService
 *
 */
public class ModuleApiPostAction<T extends BaseModel & Parcelable> extends ApiServiceAction {

    // ================================================================================================
    // CONSTRUCTOR
    // ================================================================================================

    public final SyncParameters      mSyncParameters;
    public final long                mToken;
    public final long                mPersonLocalId;

    /**
     * Stored as a Class so it can be parcelled as Serializable; execute makes a new instance per
     * run through its no-argument constructor.
     */
    public final Class<? extends BelovedsModuleApi> mModuleApiClass;
    /**
     * Wraps the model to post; the action's equality and hashing depend on this wrapper's equals
     * and hashCode.
     */
    public final ParcelableWrapper mModelWrapper;

    /**
     * Throws NullPointerException for a null sync parameters, API class or wrapper, checked in
     * that order; the longs are not checked.
     */
    public ModuleApiPostAction(final SyncParameters syncParameters,
                               final long personLocalId,
                               final long token,
                               final Class<? extends BelovedsModuleApi> moduleApiClass,
                               final ParcelableWrapper model) {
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
        if (model == null) {
            throw new NullPointerException("Null modelWrapper");
        }
        this.mModelWrapper = model;
    }

    // ================================================================================================
    // BUILDER
    // ================================================================================================

    public static <T extends BaseModel & Parcelable> Builder<T> builder() {
        // Only sync parameters get a default, and the private setter keeps callers from replacing
        // it.
        final Builder<T> builder = new Builder<>();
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

    public ParcelableWrapper getModelWrapper() {
        return mModelWrapper;
    }

    // ================================================================================================
    // EXECUTION
    // ================================================================================================

    @SuppressWarnings("unchecked")
    @Override
    public Object execute(final Context context, final Session session) throws Exception {
        final Person person = getPerson();
        final LinkedItems result = new LinkedItems();
        // The cast to T is unchecked and erased at runtime, so the model reaches post as whatever
        // object the wrapper holds; without a person, the empty LinkedItems is returned and the
        // API is never instantiated.
        return null == person ? result
                              : mModuleApiClass.newInstance()
                                               .post(context,
                                                     session,
                                                     mSyncParameters,
                                                     person,
                                                     (T) mModelWrapper.get());
    }

    // ================================================================================================
    // PARCELABLE
    // ================================================================================================

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Five values in this order: syncParameters, personLocalId, token, API class, wrapper;
        // CREATOR must read them back in the same order, which the constructor's parameter list
        // also follows.
        dest.writeParcelable(mSyncParameters, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeLong(mToken);
        dest.writeSerializable(mModuleApiClass);
        dest.writeParcelable(mModelWrapper, flags);
    }

    // ================================================================================================
    // EQUALS HASHCODE
    // ================================================================================================

    @Override
    public boolean equals(final Object other) {
        if (other == this) { return true; }
        if (!(other instanceof ModuleApiPostAction)) { return false; }
        final ModuleApiPostAction action = (ModuleApiPostAction) other;
        // Equal only when all five fields match; the outer negation turns the OR of mismatches
        // into an AND of matches.
        return !(!mSyncParameters.equals(action.mSyncParameters)
                 || mPersonLocalId != action.mPersonLocalId
                 || mToken != action.mToken
                 || !mModuleApiClass.equals(action.mModuleApiClass)
                 || !mModelWrapper.equals(action.mModelWrapper));
    }

    @Override
    public int hashCode() {
        int result = 1;
        // A multiply-by-1000003-then-XOR chain over the five fields; for example, a person id of
        // 0x100000002 folds to 2 ^ 1, which is 3.
        result = result * 1000003 ^ mSyncParameters.hashCode();
        result = result * 1000003 ^ (int) (mPersonLocalId ^ (mPersonLocalId >>> 32));
        result = result * 1000003 ^ (int) (mToken ^ (mToken >>> 32));
        result = result * 1000003 ^ mModuleApiClass.hashCode();
        result = result * 1000003 ^ mModelWrapper.hashCode();
        return result;
    }

    public static final Parcelable.Creator<ModuleApiPostAction> CREATOR
            = new Parcelable.Creator<ModuleApiPostAction>() {
        @SuppressWarnings("unchecked")
        @Override
        public ModuleApiPostAction createFromParcel(final Parcel in) {
            // Both readParcelable calls use this class's loader so the SyncParameters and wrapper
            // classes can be resolved while unparcelling.
            return new ModuleApiPostAction((SyncParameters) in.readParcelable(ModuleApiPostAction.class.getClassLoader()),
                                           in.readLong(),
                                           in.readLong(),
                                           (Class<? extends BelovedsModuleApi>)
                                                   in.readSerializable(),
                                           (ParcelableWrapper)
                                                   in.readParcelable(ModuleApiPostAction.class.getClassLoader()));
        }

        @Override
        public ModuleApiPostAction[] newArray(final int size) {
            return new ModuleApiPostAction[size];
        }
    };

    // ================================================================================================
    // BUILDER
    // ================================================================================================

    public static final class Builder<T extends BaseModel & Parcelable> {

        public SyncParameters syncParameters;
        /**
         * Boxed and null until set; build unboxes them into long parameters, so both must be set
         * or build throws NullPointerException.
         */
        public Long           personLocalId;
        public Long           token;

        public Class<? extends BelovedsModuleApi> moduleApiClass;
        public ParcelableWrapper                  modelWrapper;

        private Builder() {}

        /**
         * Private, and reached only from builder() to install the default.
         */
        private Builder<T> syncParameters(final SyncParameters syncParameters) {
            if (syncParameters == null) {
                throw new NullPointerException("Null syncParameters");
            }
            this.syncParameters = syncParameters;
            return this;
        }

        public Builder<T> personLocalId(final long personLocalId) {
            this.personLocalId = personLocalId;
            return this;
        }

        public Builder<T> token(final long token) {
            this.token = token;
            return this;
        }

        /**
         * No null check here; a null or unset API class is rejected by the constructor during
         * build.
         */
        public Builder<T> moduleApiClass(final Class<? extends BelovedsModuleApi> moduleApiClass) {
            this.moduleApiClass = moduleApiClass;
            return this;
        }

        /**
         * Like moduleApiClass, null is accepted here and rejected at build.
         */
        public Builder<T> modelWrapper(final ParcelableWrapper modelWrapper) {
            this.modelWrapper = modelWrapper;
            return this;
        }

        /**
         * The diamond infers T from the builder, but T is not checked against the wrapped model.
         */
        public ModuleApiPostAction<T> build() {
            return new ModuleApiPostAction<>(this.syncParameters,
                                              this.personLocalId,
                                              this.token,
                                              this.moduleApiClass,
                                              this.modelWrapper);
        }
    }

}
