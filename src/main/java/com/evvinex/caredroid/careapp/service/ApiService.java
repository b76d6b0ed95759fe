package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;

/**
 * Handles calls to the API.
 * This class locks and loads the session, launches the API call
 * and unlocks the session.
 */
public class ApiService extends IntentService {
    // region Constants
    private static String tag = ApiService.class.getSimpleName();
    private static final String belovedModuleApiClassExtra = Authorities.createKeyConst(tag, "belovedModuleApiClass");
    private static final String generalApiClassExtra = Authorities.createKeyConst(tag, "generalApiClass");
    private static final String personIdExtra = Authorities.createKeyConst(tag, "personId");
    private static final String syncParamsExtra = Authorities.createKeyConst(tag, "syncParams");
    private static final String tokenExtra = Authorities.createKeyConst(tag, "token");
    private static final String parentClassExtra = Authorities.createKeyConst(tag, "parentClass");
    private static final String parentLocalIdExtra = Authorities.createKeyConst(tag, "parentLocalId");
    private static final String generalConnectorClassExtra = Authorities.createKeyConst(tag, "generalConnectorClass");
    private static final String moduleConnectorExtra = Authorities.createKeyConst(tag, "moduleConnector");
    // endregion

    // region Constructor
    public ApiService() {
        // The name labels the worker thread; intents are handled one at a time on it.
        super(ApiService.tag);
    }
    // endregion

    // region Impl: IntentService
    @SuppressWarnings("UnusedDeclaration")
	@Override
    protected void onHandleIntent(final Intent pIntent) {
        // A missing extra reads as 0, which is also reported in every event.
        final long personId = pIntent.getLongExtra(ApiService.personIdExtra, 0L);
        final long token = pIntent.getLongExtra(ApiService.tokenExtra, 0L);
        // Fails fast without network or session, before any lock is taken.
        if (!NetworkController.getInstance().isOnline()) {
            EventProvider.get().post(ApiServiceEvent.failed(token, personId,
                new CareDroidException("No network connection"), null));
        } else if (!SessionController.getInstance().isSessionActive()) {
            EventProvider.get().post(ApiServiceEvent.failed(token, personId, new CareDroidException("No active session"), null));
        } else {
            boolean locked = false;
            try {
                // A failed lock sends a failed event and stops before the call.
                if (!(locked = SessionController.getInstance().lockSession(tag))) {
                    // Request session lock.
                    EventProvider.get().post(ApiServiceEvent.failed(token, personId,
                            new CareDroidException("Failed to lock session"), null));
                    return;
                }
                // Loaded after the lock attempt and shared by whichever branch runs below.
                final Session session = SessionController.getInstance().get();
                // Notify broadcasters that this service is starting.
                EventProvider.get().post(ApiServiceEvent.start(token, personId, null));
                Class<?> apiClass = null;
                // Branches are checked in this order; only the first matching extra is run.
                if (pIntent.hasExtra(ApiService.belovedModuleApiClassExtra)) {
                    // Load the beloved module API call.
                    apiClass = (Class<?>) pIntent.getSerializableExtra(ApiService.belovedModuleApiClassExtra);
                    // Reads the same extra as personId above.
                    final long beloved_personId = pIntent.getLongExtra(ApiService.personIdExtra, 0L);
                    // Extract sync parameters.
                    final SyncParameters syncParams = SyncParameters.deserialize(
                            pIntent.getStringExtra(ApiService.syncParamsExtra));
                    // Load the beloved person.
                    final Person beloved = OrmLiteUtils.queryPersonById(beloved_personId);
                    // Skips the call silently when the beloved is absent or has no server id, yet
                    // still sends finish.
                    if (beloved != null && !TextUtils.isEmpty(beloved.getId())) {
                        // Execute the API call immediately.
                        ((BelovedsModuleApi) apiClass.newInstance()).get(this, session, syncParams, beloved);
                    }
                } else if (pIntent.hasExtra(ApiService.generalApiClassExtra)) {
                    // Load the general API call.
                    apiClass = (Class<?>) pIntent.getSerializableExtra(ApiService.generalApiClassExtra);
                    // Extract sync parameters.
                    final SyncParameters syncParams = SyncParameters.deserialize(pIntent.getStringExtra(ApiService.syncParamsExtra));
                    // Execute the API call immediately.
                    ((GeneralApi) apiClass.newInstance()).get(this, session, syncParams, null, new java.util.HashMap<String, String>());
                } else if (pIntent.hasExtra(ApiService.generalConnectorClassExtra)) {
                    // No sync parameters or parent model are passed to a general connector.
                    final Class<?> connectorClass = (Class<?>) pIntent.getSerializableExtra(ApiService.generalConnectorClassExtra);
                    // Execute the sync request immediately.
                    ((BaseConnector) connectorClass.newInstance()).sync(this, Content.get(), session, null, null, null);
                } else if (pIntent.hasExtra(ApiService.moduleConnectorExtra)) {
                    final Class<?> connectorClass = (Class<?>) pIntent.getSerializableExtra(ApiService.moduleConnectorExtra);
                    // Extract sync parameters.
                    final SyncParameters syncParams = SyncParameters.deserialize(
                            pIntent.getStringExtra(ApiService.syncParamsExtra));
                    // Load the parent cached model instance.
                    final Class<?> cachedModelClass = (Class<?>) pIntent.getSerializableExtra(ApiService.parentClassExtra);
                    // 0 means no parent id was given, and the connector is then skipped.
                    final long cachedModelId = pIntent.getLongExtra(ApiService.parentLocalIdExtra, 0L);
                    BaseCachedModel cachedModel;
                    // Only runs when a row with this local _id exists.
                    if (cachedModelId != 0 && (cachedModel = (BaseCachedModel) Content.get().getBaseDao((Class) cachedModelClass).queryBuilder()
                            .where().eq("_id", cachedModelId).queryForFirst()) != null) {
                        // Execute the sync request immediately.
                        ((ModuleConnector) connectorClass.newInstance()).sync(this, Content.get(), session,
                                syncParams, cachedModel, null);
                    }
                }
                // Notify broadcasters that this service is done.
                EventProvider.get().post(ApiServiceEvent.finish(token, personId, null, null));
            } catch (Exception e) {
                // Notify broadcasters that an error occurred.
                Log.e(ApiService.tag, "Fatal exception processing Api", e);
                // Any exception from reflection, lookup or the call becomes a failed event.
                EventProvider.get().post(ApiServiceEvent.failed(token, personId, CareDroidException.convert(e), null));
            } finally {
                // Unlocks on every path that took the lock, but only while the session is still active.
                if (locked && SessionController.getInstance().isSessionActive()) {
                    // Unlock session.
                    SessionController.getInstance().unlockSession();
                }
            }
        }
    }
    // endregion

    /**
     * Api service builder.
     */
    public final static class Builder {
        // region Fields
        private Context context;

        /**
         * Set by withModuleApi, which only accepts BelovedsModuleApi subclasses.
         */
        private Class<? extends ModuleApi> moduleApiClass;
        private Class<? extends GeneralApi> generalApiClass;

        /**
         * Public and only used for module connector intents.
         */
        public Class<? extends BaseCachedModel> cachedModelClass;
        /**
         * 0 makes the service skip the connector.
         */
        public long parentLocalId = 0;
        public Class<? extends ModuleConnector<?, ?>> moduleConnectorClass;

        /**
         * Defaults to 0, the same value the service reads when the extra is missing.
         */
        private long personId = 0L;
        /**
         * Non-null by default so build can always serialize it.
         */
        private SyncParameters syncParameters = SyncParameters.create();
        private long token;
        // endregion

        // region Constructor
        private Builder(final Context pContext) {
            this.context = pContext;
        }
        // endregion

        /**
         * Creates a builder instance.
         * @param pContext the reference context.
         * @return the builder instance.
         */
        public static Builder create(final Context pContext) {
            // Each builder holds one target; set only one of the with* methods.
            return new Builder(pContext);
        }

        /**
         * Attaches a module API class to the builder.
         * @param pClass the API class to execute.
         * @return a builder instance.
         */
        public final ApiIntentBuilder withModuleApi(final Class<? extends BelovedsModuleApi> pClass) {
            this.moduleApiClass = pClass;
            // The returned builder shares this parent's state.
            return new ApiIntentBuilder(this);
        }

        /**
         * Attaches a general API class to the builder.
         * @param pClass the API class to execute.
         * @return a builder instance.
         */
        public final ApiIntentBuilder withGeneralApi(final Class<? extends GeneralApi> pClass) {
            this.generalApiClass = pClass;
            return new ApiIntentBuilder(this);
        }

        public final ModuleConnectorIntentBuilder withModuleConnector(
                final Class<? extends ModuleConnector<?, ?>> pClass) {
            this.moduleConnectorClass = pClass;
            // Returns a subclass whose build always writes a module connector intent.
            return new ModuleConnectorIntentBuilder(this);
        }

        /**
         * Generic api intent builder.
         * Instances can only be constructed from other builders.
         */
        public static class ApiIntentBuilder {
            /**
             * Parent whose fields each setter writes; all child builders share it.
             */
            Builder builder;

            /**
             * Constructor.
             * @param builder the builder parent reference.
             */
            ApiIntentBuilder(final Builder builder) {
                this.builder = builder;
            }

            /**
             * Attaches the beloved person ID, used by <code>BelovedsModuleApi</code> calls.
             * @param pPersonId the beloved person ID.
             * @return a builder instance.
             */
            public final ApiIntentBuilder withPersonId(final long pPersonId) {
                // Only written into the intent for module API calls.
                this.builder.personId = pPersonId;
                return this;
            }

            /**
             * Attaches the sync parameters instance to the call.
             * @param pParams the sync parameters instance.
             * @return a builder instance.
             */
            public final ApiIntentBuilder withSyncParameters(final SyncParameters pParams) {
                // Passing null makes build throw when serializing.
                this.builder.syncParameters = pParams;
                return this;
            }

            /**
             * The token is echoed back in every ApiServiceEvent to match replies to requests.
             */
            public final ApiIntentBuilder withToken(final long pToken) {
                this.builder.token = pToken;
                return this;
            }

            /**
             * Builds the intent.
             * @return the intent instance.
             */
            public Intent build() {
                // Stays null when no API or connector class was set.
                Intent intent = null;
                // Precedence matches the service: module API, then general API, then connector.
                if (this.builder.moduleApiClass != null) {
                    intent = new Intent(this.builder.context, ApiService.class);
                    intent.putExtra(ApiService.belovedModuleApiClassExtra, this.builder.moduleApiClass);
                    intent.putExtra(ApiService.personIdExtra, this.builder.personId);
                    intent.putExtra(ApiService.syncParamsExtra, this.builder.syncParameters.serialize());
                    intent.putExtra(ApiService.tokenExtra, this.builder.token);
                } else if (this.builder.generalApiClass != null) {
                    intent = new Intent(this.builder.context, ApiService.class);
                    intent.putExtra(ApiService.generalApiClassExtra, this.builder.generalApiClass);
                    intent.putExtra(ApiService.syncParamsExtra, this.builder.syncParameters.serialize());
                    intent.putExtra(ApiService.tokenExtra, this.builder.token);
                } else if (this.builder.moduleConnectorClass != null) {
                    intent = new Intent(this.builder.context, ApiService.class);
                    intent.putExtra(ApiService.moduleConnectorExtra, this.builder.moduleConnectorClass);
                    intent.putExtra(ApiService.syncParamsExtra, this.builder.syncParameters.serialize());
                    intent.putExtra(ApiService.tokenExtra, this.builder.token);
                    // Attach the parent cached model class and local identifier.
                    intent.putExtra(ApiService.parentClassExtra, this.builder.cachedModelClass);
                    // 0 unless withParentLocalId was called, and 0 makes the service skip the
                    // connector.
                    intent.putExtra(ApiService.parentLocalIdExtra, this.builder.parentLocalId);
                }
                return intent;
            }
        }

        public static class ModuleConnectorIntentBuilder extends ApiIntentBuilder {
            ModuleConnectorIntentBuilder(final Builder builder) {
                super(builder);
            }

            public final ModuleConnectorIntentBuilder withCachedModel(final Class<? extends BaseCachedModel> pClass) {
                this.builder.cachedModelClass = pClass;
                return this;
            }

            public final ModuleConnectorIntentBuilder withParentLocalId(final long pId) {
                this.builder.parentLocalId = pId;
                return this;
            }

            @Override
            public final Intent build() {
                // Always builds a connector intent, whatever other classes are set.
                final Intent intent = new Intent(this.builder.context, ApiService.class);
                intent.putExtra(ApiService.moduleConnectorExtra, this.builder.moduleConnectorClass);
                intent.putExtra(ApiService.syncParamsExtra, this.builder.syncParameters.serialize());
                intent.putExtra(ApiService.tokenExtra, this.builder.token);
                // Attach the parent cached model class and local identifier.
                intent.putExtra(ApiService.parentClassExtra, this.builder.cachedModelClass);
                intent.putExtra(ApiService.parentLocalIdExtra, this.builder.parentLocalId);
                return intent;
            }
        }

        public static class GeneralConnectorIntentBuilder {
        }
    }
}
