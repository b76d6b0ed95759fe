package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.CalendarEventApi;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

public class CalendarViewerResolver extends SimpleModuleViewerResolver {
    public static final Uri CALENDAR_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("calendar")
            .segment("*")
            .build();

    public CalendarViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public <T extends BaseCachedModel> T getEntityFromServer(Class<T> entityClass, Session session,
                                                             Person person, String entityId) throws Exception {
        CalendarEventApi api = new CalendarEventApi(false);
        SyncParameters params = SyncParameters.NO_PARAMS;
        // The return value of the call is not used. The entity returned below is read back from
        // the local store by id.
        api.get(session, person, entityId);
        return getLocalEntity(entityClass, entityId);
    }

    @Override
    public boolean canFetchEntityFromServer() {
        // Tells the base resolver that getEntityFromServer may be used for this URI.
        return true;
    }
}
