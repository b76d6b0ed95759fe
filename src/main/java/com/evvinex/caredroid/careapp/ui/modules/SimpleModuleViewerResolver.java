/*
 * Resolves a care-item URI to a "viewer" module URI for one entity. It finds the person, reads the
 * entity id from the URI, looks the entity up locally under the module's model class and, when
 * server fetching is enabled, falls back to the server while a session is active.
 * canFetchEntityFromServer and getEntityFromServer are the two overridable hooks; here fetching is
 * off and the server call yields null. When fetching is on, preResolveCiUri shows an internet
 * error toast and returns true if the device is offline.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

public class SimpleModuleViewerResolver extends ModuleResolver {

    public SimpleModuleViewerResolver(@NonNull final Context context, @NonNull final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

    /**
     * Server lookup hook, returning null here. resolveCiUri calls it only when
     * canFetchEntityFromServer is true, the local lookup found nothing and a session is active.
     */
    public <T extends BaseCachedModel> T getEntityFromServer(@NonNull final Class<T> clazz,
                                                             @NonNull final Session session,
                                                             @NonNull final Person person,
                                                             @NonNull final String cZid)
        throws Exception {
        return null;
    }

    public boolean canFetchEntityFromServer() {
        return false;
    }

    // Resolve
    // =============================================================================================

    @Override
    public boolean preResolveCiUri(@NonNull final BaseActivity activity, @NonNull final Uri uri) {
        // The online check matters only when the server may be needed; when offline it returns
        // true after showing the alert toast, otherwise false.
        if (canFetchEntityFromServer()) {
            if (!NetworkController.getInstance().isOnline()) {
                CareDroidToast.showText(activity, R.string.error_check_internet, CareDroidToast.Style.ALERT);
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public Uri resolveCiUri(@NonNull final Uri uri) throws Exception {
        final Uri ciUri = getCiUri(uri);
        final Person person = getPerson(ciUri);
        // Unlike the view resolver, any person is accepted here; being beloved is not required.
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }

        final Class entityModelClass = mConfig.getModelClass();
        final String entityCZid = ModuleCiUri.getEntityId(ciUri);

        // The local lookup uses the id parsed from the ciUri, while the URI built at the end
        // carries the entity's local id instead.
        BaseCachedModel entity = getLocalEntity(entityModelClass, entityCZid);
        if (entity == null && canFetchEntityFromServer()) {
            final SessionController sessionController = SessionController.getInstance();
            // Without an active session the server step is skipped, so a local miss ends in the
            // "Entity missing" error below; a failed fetch is wrapped in CiuriResolverException
            // with the original exception as its cause.
            if (sessionController.isSessionActive()) {
                try {
                    entity = getEntityFromServer(entityModelClass, sessionController.get(), person, entityCZid);
                } catch (final Exception exception) {
                    throw new CiuriResolverException("Failed to fetch entity from the server" + ciUri, exception);
                }
            }
        }

        if (entity == null) {
            throw new CiuriResolverException("Entity missing for ciuri: " + ciUri);
        }

        // Example: a found entity with local id 7 for a person with local id 3 yields a viewer URI
        // on this module for person 3 with id 7.
        return ModuleUri.performActionViewer()
            .forPerson(person.getLocalId())
            .on(mConfig.getName())
            .withId(entity.getLocalId())
            .build();
    }

    @Override
    public void postResolveCiUri(@NonNull final BaseActivity activity,
                                 @NonNull final Uri uri,
                                 @NonNull final Uri resolvedUri,
                                 @NonNull final Result result) {
    }

}
