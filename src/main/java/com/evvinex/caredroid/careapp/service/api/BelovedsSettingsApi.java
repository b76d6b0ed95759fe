/*
 * Fetches and updates a person's settings over HTTP and stores the settings that come back in the
 * local content store. The get methods send a GET to the person's settings path, and the put
 * methods send a PUT to one settings record with the serialized model as the body. Both attach a
 * BelovedsSettingsHandler. The handler reads the response's "settings" array into Settings models
 * and links each to its person through ContentProcessor.handle. After a GET it also prunes stale
 * Settings rows, and after any parse that succeeds it reschedules alerts. The overloads that take
 * BaseModel cast their arguments and delegate to the typed versions.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.util.SharedHelpers;

/**
 * Request and create Settings models from JSON.
 */
public final class BelovedsSettingsApi extends BelovedsModuleApi
{
    /**
     * Parses settings responses for the person whose local id is handed to BaseJsonHandler at
     * construction.
     */
    public static class BelovedsSettingsHandler extends BaseJsonHandler
    {
        public BelovedsSettingsHandler(final long personLocalId)
        {
            super(personLocalId);
        }

        /**
         * The reader must sit on the value of the "settings" key, and that value must be a JSON
         * array, or beginArray throws. Each element is deserialized on its own, so the array is
         * never held in memory as a whole. An empty array simply stores nothing.
         */
        public static void handleBelovedsSettings(final Context ctx,
                                                  final Content content,
                                                  final JsonReader reader,
                                                  final Gson gson)
                throws IOException, RemoteException, OperationApplicationException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsSettingsHandler", "Starting handling settings");
            }

            // The casts assume Content hands back these concrete DAO types for Person and
            // Settings; any other type fails here with a ClassCastException.
            @SuppressWarnings("unchecked") final PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
            @SuppressWarnings("unchecked") final SettingsDao settingsDao = (SettingsDao) content.getBaseDao(Settings.class);
            reader.beginArray();
            while (reader.hasNext())
            {
                final Settings settings = gson.fromJson(reader, Settings.class);
                // The person DAO, Person class and the settings' own person id are passed together
                // so the settings are attached to the matching local person.
                ContentProcessor.handle(personDao, Person.class, settings.getPersonId(), settingsDao, settings);
            }
            // Consuming the closing bracket leaves the reader on the next name, so the key loop in
            // parse can continue.
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsSettingsHandler", "End handling settings");
            }
        }

        @Override
        public void parse(final Context context,
                          final HttpRequest request,
                          final HttpResponse response,
                          final Content content) throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsSettingsHandler", SharedHelpers.newBuilderFrom("request=").append(request.toString()).toString());
            }

            // The reader wraps the response stream and is closed in the finally block whether
            // parsing succeeds or throws.
            final JsonReader reader = new JsonReader(response.mReader);
            try
            {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // The top level must be a JSON object. Any key other than "settings" is skipped
                // whole, so extra fields from the server do not break parsing.
                reader.beginObject();
                while (reader.hasNext())
                {
                    final String name = reader.nextName();

                    if (name.equals("settings"))
                    {
                        handleBelovedsSettings(context, content, reader, gson);
                    }
                    else
                    {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // Stale Settings are pruned only for GET responses; a PUT response goes through
                // the same parsing but leaves other local settings alone.
                if (request.mHttpMethod == HttpRequest.Method.GET)
                {
                    ContentProcessor.deleteStaleRefs(content, Settings.class, null);
                }

                // Alerts are rescheduled after each successful parse, for GET and PUT alike.
                AlertManager.get().schedule();
            }
            catch (JsonParseException e)
            {
                final String msg = "Failed to parse: BelovedsSettingsHandler";
                throw new HandlerException(request, msg, e);
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    @Override
    public LinkedItems get(final Context ctx,
                           final Session session,
                           final SyncParameters params,
                           final BaseModel parent) throws Exception
    {
        // The parent must be a Person, or the cast throws.
        return get(ctx, session, params, (Person) parent);
    }

    @Override
    public void put(final Context ctx,
                    final Session session,
                    final SyncParameters params,
                    final Person parent,
                    final BaseModel model) throws Exception
    {
        put(session, parent, (Settings) model);
    }

    @Override
    public LinkedItems get(final Context ctx,
                           final Session session,
                           final SyncParameters params,
                           final Person parent) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;

        // The request path is built from the people segment, the parent person and the settings
        // segment.
        final HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", parent, "settings");
        request.setHandler(new BelovedsSettingsHandler(parent.getLocalId()));
        request.mPersonId = parent.getId();
        return SharedHelpers.executeRequest(request);
    }

    @Override
    public void put(final Context ctx,
                    final Session session,
                    final SyncParameters params,
                    final BaseModel parent,
                    final BaseModel model) throws Exception
    {
        put(session, (Person) parent, (Settings) model);
    }

    /**
     * The PUT targets people/{parentId}/settings/{settingsId}. The handler is keyed on the
     * settings' own person local id rather than the parent's. The request goes straight to
     * HttpExecutor, so nothing is returned.
     */
    public void put(final Session session,
                    final Person parent,
                    final Settings settings) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("settings");
        builder.append(settings.getId());

        final HttpRequest request = builder.build();
        request.setHandler(new BelovedsSettingsHandler(settings.getPersonLocalId()));
        request.mContent = settings.serializeForPost();
        request.mPersonId = parent.getId();
        HttpExecutor.getInstance().execute(request);
    }

}
