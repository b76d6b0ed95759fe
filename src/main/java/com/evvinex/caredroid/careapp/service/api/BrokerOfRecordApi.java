/*
 * Sends a broker of record request for a person as a POST to that person's insurance_bor_requests
 * path. Both overrides cast their arguments and delegate to the three-argument post. That method
 * serializes the model as the request body and returns what SharedHelpers.executeRequest yields.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.BrokerOfRecordRequest;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler;

import app.util.SharedHelpers;

/**
 * Request/create broker of record request.
 */
public final class BrokerOfRecordApi extends BelovedsModuleApi
{
    @Override
    public LinkedItems post(final Context ctx,
                            final Session session,
                            final SyncParameters params,
                            final Person parent,
                            final BaseModel model) throws Exception
    {
        // The model must be a BrokerOfRecordRequest, or the cast throws.
        return post(session, parent, (BrokerOfRecordRequest) model);
    }

    @Override
    public LinkedItems post(final Context ctx,
                            final Session session,
                            final SyncParameters params,
                            final BaseModel parent,
                            final BaseModel model) throws Exception
    {
        return post(session, (Person) parent, (BrokerOfRecordRequest) model);
    }

    public LinkedItems post(final Session session,
                            final Person parent,
                            final BrokerOfRecordRequest model) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;

        final HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", parent, "insurance_bor_requests");
        // A VoidHandler is attached instead of a JSON handler, so no model parsing is wired to
        // this response.
        request.setHandler(new VoidHandler());
        // The body comes from serialize(), whereas the settings and calendar APIs use
        // serializeForPost().
        request.mContent = model.serialize();
        // The person's server id is recorded on the request alongside the path.
        request.mPersonId = parent.getId();
        return SharedHelpers.executeRequest(request);
    }

}
