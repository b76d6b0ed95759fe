/*
 * Resolves a tracking ci-uri to the tracking module's view URI for the person it names. The person
 * must exist and be a beloved, otherwise resolution fails with a CiuriResolverException.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class TrackingResolver extends SimpleModuleViewResolver {

    public static final Uri TRACKING_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("tracking")
            .build();

    public TrackingResolver(Context context, ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }

    @Override
    public Uri resolveCiUri(Uri uri) throws Exception {
        final Uri ciUri = ModuleResolver.getCiUri(uri);
        final Person person = getPerson(ciUri);
        if ((person == null) || !person.isBeloved()) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }
        return ModuleUri.performActionView()
                .forPerson(person.getLocalId())
                .on("tracking")
                .build();
    }

}
