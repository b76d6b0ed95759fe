package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

public class DashboardWidgetMedicationsResolver extends SimpleModuleViewResolver {

    public static final Uri WIDGETS_MEDICATIONS_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_DASHBOARD)
            .segment("medications")
            .segment("add")
            .build();

    public DashboardWidgetMedicationsResolver(final Context context, final ModuleConfig resolverConfig) {
        super(context, resolverConfig);
    }

    @Override
    public Uri resolveCiUri(Uri uri) throws Exception {
        // The person is looked up from the result of getCiUri, not from the raw argument.
        uri = ModuleResolver.getCiUri(uri);
        final Person person = getPerson(uri);
        // No view URI is built when the person is missing or isBeloved() is false;
        // CiuriResolverException is thrown with the processed URI.
        if (person == null || !person.isBeloved()) throw new CiuriResolverException("Person missing for ciuri: " + uri);
        // The target uses the person's local id, and it differs from the trackers resolver only in
        // the section name "medications".
        return ModuleUri
                .performActionView()
                .withSource("Marketing push notification")
                .forPerson(person.getLocalId())
                .on("medications")
                .build();
    }

}
