/*
 * Declares the URI patterns for a journal entry and for a comment on one, and fetches a single
 * journal entry from the server on request. getEntityFromServer sends a GET for that entry, lets
 * JournalApi.JournalsHandler process the response, and then returns the entry as read back from
 * local storage. canFetchEntityFromServer reports that this fetch is available.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.JournalApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewerResolver;

/**
 * Resolve journal and comment viewer
 */
public class JournalViewerResolver extends SimpleModuleViewerResolver {

    /**
     * Each "*" segment holds an id position, first the person and then the journal.
     */
    public static final Uri JOURNAL_URI = ModuleCiUri.newBuilder().segment("people")
                                                                  .segment("*")
                                                                  .segment("journal")
                                                                  .segment("*")
                                                                  .build();

    /**
     * Same as JOURNAL_URI, with two more segments for a comment id.
     */
    public static final Uri COMMENTS_URI = ModuleCiUri.newBuilder().segment("people")
                                                                  .segment("*")
                                                                  .segment("journal")
                                                                  .segment("*")
                                                                  .segment("comments")
                                                                  .segment("*")
                                                                  .build();
    public JournalViewerResolver(Context context, ModuleConfig config) {
        super(context, config);
    }

    @Override
    public <T extends BaseCachedModel> T getEntityFromServer(Class<T> clazz, Session session, Person person, String entityId) throws Exception {
        final SyncParameters params = SyncParameters.NO_PARAMS;
        // The path is built segment by segment as people/<person id>/journal_entries/<entityId>,
        // using person.getId() rather than the local id.
        final HttpRequest.Builder builder = HttpRequest.Builder.newUri();

        /* Build request */
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("people");
        builder.append(person.getId());
        builder.append("journal_entries");
        builder.append(entityId);
        HttpRequest req = builder.build();
        // The handler receives the person's local id, while mPersonId carries person.getId().
        req.setHandler(new JournalApi.JournalsHandler(person.getLocalId(), false));
        req.mPersonId = person.getId();

        /* Execute request */
        final HttpExecutor executor = HttpExecutor.getInstance();
        executor.execute(req);
        new LinkedItems();

        // The return value comes from getLocalEntity for entityId after execute returns, not from
        // the response itself.
        return getLocalEntity(clazz, entityId);
    }

    @Override
    public boolean canFetchEntityFromServer() {
        return true;
    }
}
