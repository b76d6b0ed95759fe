/*
 * Maps URIs of the form people/<any>/services to a module view URI for that person's services
 * module. It throws CiuriResolverException when no person matches. The pre- and post-resolve hooks
 * do nothing beyond returning false from preResolveCiUri.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class ServicesResolver extends ModuleResolver {

    /**
     * The "*" segment matches any person identifier in that position.
     */
    protected static final Uri SERVICES_URI = ModuleCiUri.newBuilder()
        .segment("people")
        .segment("*")
        .segment("services")
        .build();

    public ServicesResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public Uri resolveCiUri(Uri uri) throws CiuriResolverException {
        Uri startUri = Uri.EMPTY;
        Uri ciUri = getCiUri(uri);
        // The person is looked up from the ci URI; null leads to the exception, which carries that
        // URI.
        Person person = getPerson(ciUri);
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }

        // Builds a view action for the person's local id on the module name that Config registers,
        // "services".
        startUri = ModuleUri.performActionView()
            .forPerson(person.getLocalId())
            .on(Config.CIURI_SERVICES)
            .build();

        return startUri;
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri uri, Uri moduleUri, Result result) {
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri uri) {
        // Returns false with no side effects.
        return false;
    }
}
