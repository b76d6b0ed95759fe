/*
 * Turns a care-item URI into a modal "view" module URI for the beloved person it names. After the
 * action and modal flag are set, onModuleUriBuildUpon may add to the builder before the person and
 * module name are applied. preResolveCiUri always returns false and postResolveCiUri does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

public class SimpleModuleViewResolver extends ModuleResolver {

    public SimpleModuleViewResolver(@NonNull final Context context, @NonNull final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

    public void onModuleUriBuildUpon(@NonNull final ModuleUri builder, @NonNull final Uri ciUri) {
        // NOOP
    }

    // Resolve
    // =============================================================================================

    @NonNull
    @Override
    public Uri resolveCiUri(@NonNull final Uri uri) throws Exception {
        final Uri ciUri = getCiUri(uri);
        final Person person = getPerson(ciUri);
        // Only a person flagged beloved is accepted; a missing person or any other person raises
        // CiuriResolverException carrying the ciUri.
        if (person == null || !person.isBeloved()) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }

        final ModuleUri builder = ModuleUri
            .performActionView()
            .modal();

        // The hook sees a builder that already has the view action and modal flag but not yet the
        // person or module name.
        onModuleUriBuildUpon(builder, ciUri);

        return builder
            .forPerson(person.getLocalId())
            .on(mConfig.getName())
            .build();
    }

    @Override
    public boolean preResolveCiUri(@NonNull final BaseActivity activity, @NonNull final Uri uri) {
        // Always false: no check runs here before resolution, unlike the viewer resolver's offline
        // check.
        return false;
    }

    @Override
    public void postResolveCiUri(@NonNull final BaseActivity activity,
                                 @NonNull final Uri uri,
                                 @NonNull final Uri resolvedUri,
                                 @NonNull final Result result) {
        // NOOP
    }

}
