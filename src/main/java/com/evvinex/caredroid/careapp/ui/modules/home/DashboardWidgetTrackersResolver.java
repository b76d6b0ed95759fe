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

public class DashboardWidgetTrackersResolver extends SimpleModuleViewResolver {

    /**
     * The final segments are "trackers" then "add", while the target section built below is named
     * "tracking".
     */
    public static final Uri WIDGETS_TRACKERS_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_DASHBOARD)
            .segment("trackers")
            .segment("add")
            .build();

    public DashboardWidgetTrackersResolver(final Context context, final ModuleConfig resolverConfig) {
        super(context, resolverConfig);
    }

    @Override
    public Uri resolveCiUri(Uri uri) throws Exception {
        // The person lookup runs on the URI returned by getCiUri rather than on the incoming one.
        uri = ModuleResolver.getCiUri(uri);
        final Person person = getPerson(uri);
        // A null person, or one whose isBeloved() is false, raises CiuriResolverException and
        // stops resolution.
        if (person == null || !person.isBeloved()) throw new CiuriResolverException("Person missing for ciuri: " + uri);
        return ModuleUri
                .performActionView()
                .withSource("Marketing push notification")
                .forPerson(person.getLocalId())
                .on("tracking")
                .build();
    }

}
