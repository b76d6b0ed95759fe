/*
 * Posts and deletes comments attached to a journal entry. Both build people/{journal's person
 * id}/journal_entries/{journal id}/comments, and delete appends the comment id. Responses are
 * parsed by JournalApi.JournalsHandler, given the journal's person local id, the journal's local
 * id and the comment's local id, so the journal code stores the result. The parent must be a
 * Journal and the model a Comment.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.SimpleModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

public class CommentApi extends SimpleModuleApi {

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel parentModel, BaseModel superModelBase) throws Exception {
        // Both casts throw ClassCastException if a different model type is passed.
        Journal parent = (Journal) parentModel;
        Comment superModel = (Comment) superModelBase;
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.POST;

        requestBuilder.append("people");
        // The person segment comes from the journal itself, since no Person parent is passed in.
        requestBuilder.append(parent.getPersonId());
        requestBuilder.append("journal_entries");
        requestBuilder.append(parent.getId());
        requestBuilder.append("comments");
        HttpRequest request = requestBuilder.build();
        // Reuses the journal handler with three local ids: the person, the journal and the comment
        // being posted.
        request.setHandler(new JournalApi.JournalsHandler(parent.getPersonLocalId(), parent.getLocalId(), superModel.getLocalId()));
        request.mContent = superModel.serializeForPost();
        request.mPersonId = parent.getPersonId();
        // Returns the executor's result.
        return HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseCachedModel parent, BaseCachedModel superModel) throws Exception {
        // Both overloads cast and delegate to the typed delete.
        delete(session, (Journal) parent, (Comment) superModel);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel superModel) throws Exception {
        delete(session, (Journal) parent, (Comment) superModel);
    }

    /**
     * Sends no body and discards the result; the journal handler still processes the response.
     */
    public void delete(Session session, Journal parent, Comment superModel) throws Exception {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.DELETE;

        requestBuilder.append("people");
        requestBuilder.append(parent.getPersonId());
        requestBuilder.append("journal_entries");
        requestBuilder.append(parent.getId());
        requestBuilder.append("comments");
        // The comment's server id ends the path, so the comment must already exist on the server.
        requestBuilder.append(superModel.getId());
        HttpRequest request = requestBuilder.build();
        request.setHandler(new JournalApi.JournalsHandler(parent.getPersonLocalId(), parent.getLocalId(), superModel.getLocalId()));
        request.mPersonId = parent.getPersonId();
        HttpExecutor.getInstance().execute(request);
    }
}
