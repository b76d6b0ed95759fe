/*
 * Sends a GET to the verify_address endpoint with caller-supplied query parameters and returns the
 * parsed AddressVerificationResponse. get builds the request with the given session, attaches a
 * new AddressVerificationHandler and runs it through HttpExecutor. It then returns the handler's
 * mResponse field, which parse fills from the response body. Each call uses its own handler, so
 * results from separate calls never share state.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AddressVerificationResponse;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Requests the server verification of an address.
 */
public class AddressVerificationApi implements GeneralApi
{

    @Override
    public Object get(final Context context, final Session session,
                                                      final SyncParameters parameters, final Person person,
                                                      final Map params) throws Exception
    {
        final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSkipEtag = true;
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("verify_address");
        // Every entry of params is copied into the request's query parameter map.
        builder.mQueryParams.putAll(params);
        final HttpRequest request = builder.build();
        final AddressVerificationHandler handler = new AddressVerificationHandler();
        request.setHandler(handler);
        HttpExecutor.getInstance().execute(request);
        // Typed as Object, but the value is the handler's AddressVerificationResponse, or null
        // when parse never assigned it.
        return handler.mResponse;
    }

    /**
     * Holds the parsed result in mResponse so get can read it after the executor returns.
     */
    public static class AddressVerificationHandler extends BaseJsonHandler
    {

        public AddressVerificationResponse mResponse;

        @Override
        public void parse(final Context context, final HttpRequest request, final HttpResponse response,
                          final Content provider) throws HandlerException, IOException, RemoteException,
                SQLException, OperationApplicationException
        {
            final Reader reader = response.mReader;
            try
            {
                final Gson deserializer = GsonFactory.getCacheFactory();
                // The whole body is read as one AddressVerificationResponse object.
                mResponse = deserializer.fromJson(reader, AddressVerificationResponse.class);
            }
            catch (final Exception exception)
            {
                // Any failure during deserialization, including malformed JSON, is wrapped in a
                // HandlerException that carries the request.
                throw new HandlerException(request, "Failed to parse: " + AddressVerificationApi.class.getName(),
                        exception);
            }
            finally
            {
                // The reader is closed whether parsing succeeded or not; closeQuietly swallows
                // errors raised while closing.
                IOUtils.closeQuietly(reader);
            }
        }

    }
}
