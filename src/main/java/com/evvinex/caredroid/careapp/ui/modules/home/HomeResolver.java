/*
 * Resolves the bare "launch" link to the home view of the current person. The pre-resolution hook
 * returns false for every input, and post-resolution does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class HomeResolver extends ModuleResolver {

    /**
     * The pattern has no person segment, so the person comes from getCurrentPersonLocalId instead
     * of the URI.
     */
    public static final Uri LAUNCH_URI = ModuleCiUri.newBuilder()
            .segment("launch")
            .build();

    public HomeResolver(final Context context,
                        final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri uri) {
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri uri) throws Exception {
        uri = ModuleResolver.getCiUri(uri);
        final long localId = getCurrentPersonLocalId();
        // A local id of 0 counts as no current person and aborts with CiuriResolverException, so
        // no home URI is ever built for id 0.
        if (localId == 0L) throw new CiuriResolverException("Current person local id invalid for ciuri: " + uri);
        // Unlike the dashboard widget resolvers, no source label is attached.
        return ModuleUri
                .performActionView()
                .forPerson(localId)
                .on("home")
                .build();
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri uri, Uri resolvedUri, Result result) {

    }

}
