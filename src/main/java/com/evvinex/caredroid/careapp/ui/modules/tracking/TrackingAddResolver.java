package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

public class TrackingAddResolver extends ModuleResolver {

    public static final Uri    TRACKING_URI    = ModuleCiUri.newBuilder()
            .segment("people").segment("*").segment("tracking")
            .segment("all").segment("add").build();
    public static final String QUERY_PARAM_TYPE = "type";

    public TrackingAddResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public boolean preResolveCiUri(BaseActivity activity, Uri ciUri) {
        return false;
    }

    @Override
    public Uri resolveCiUri(Uri ciUri) throws Exception {
        ciUri = getCiUri(ciUri);

        BaseCachedModel person = getPerson(ciUri);
        if (person == null) {
            throw new CiuriResolverException("Person missing for ciuri: " + ciUri);
        }

        String trackerType = ModuleCiUri.getParameter(ciUri, QUERY_PARAM_TYPE);
        if (TextUtils.isEmpty(trackerType)) {
            throw new CiuriResolverException("Tracker type missing for ciuri: " + ciUri);
        }

        // The person is addressed by local id and the tracker type becomes the entity id. For
        // example, type=weight opens the viewer URI for that tracker rather than an add screen.
        return ModuleUri.performActionViewer().forPerson(person.getLocalId()).on("tracking").withId(trackerType).build();
    }

    @Override
    public void postResolveCiUri(BaseActivity activity, Uri ciUri, Uri uri, Result result) {
        // NOOP
    }
}
