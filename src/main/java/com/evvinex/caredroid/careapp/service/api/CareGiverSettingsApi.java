/*
 * Fetches and updates one person's caregiver settings on the server and stores the response
 * locally. get and the typed put build people/{person id}/caregiver_settings with no item id,
 * attach a CareGiverSettingsHandler, and run the request through the HttpExecutor singleton. The
 * overloads taking BaseModel cast and delegate. The handler reads the "caregiver_settings" array
 * and passes each deserialized entry to ContentProcessor.handle together with the Person DAO and
 * the person_local_id column. Only get and put are overridden in this class.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CareGiverSettingsDao;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public final class CareGiverSettingsApi extends BelovedsModuleApi {

    /**
     * Settings are addressed per person with no item id, so put targets the same path as get.
     */
    private static final String API_PATH = "caregiver_settings";

	// ------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	// ------------------------------------------------------------------------------------------
	
	public CareGiverSettingsApi() {
	}
	
	// ------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	// ------------------------------------------------------------------------------------------
	
    @Override
    public LinkedItems get(final Context context, final Session session, SyncParameters syncParameters, BaseModel parent) throws Exception {
        // Casts to Person; any other parent type throws ClassCastException before a request is
        // built.
        return get(context, session, syncParameters, (Person) parent);
    }

    @Override
    public LinkedItems get(final Context context, final Session session, SyncParameters syncParameters, Person parent) throws Exception {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.GET;
        requestBuilder.append("people");
        requestBuilder.append(parent.getId());
        requestBuilder.append(API_PATH);
        HttpRequest request = requestBuilder.build();
        // The handler is keyed by the parent's local id, while mPersonId carries its server id.
        request.setHandler(new CareGiverSettingsHandler(parent.getLocalId()));
        request.mPersonId = parent.getId();
        return HttpExecutor.getInstance().execute(request);
    }

    @Override
	public void put(final Context context, final Session session, final SyncParameters syncParameters, final Person parent, final BaseModel superModel) throws Exception {
        // Casts the model to CareGiverSettings and delegates to the typed put.
        put(session, parent, (CareGiverSettings) superModel);
	}

    @Override
	public void put(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel parent, final BaseModel superModel) throws Exception {
        put(session, (Person) parent, (CareGiverSettings) superModel);
	}

	/**
	 * The body comes from serializeForPost and the result is discarded; the handler is keyed by
	 * the settings' own person local id, so they must already be linked locally.
	 */
	public void put(final Session session, final Person parent, final CareGiverSettings superModel) throws Exception {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.PUT;
        requestBuilder.append("people");
        requestBuilder.append(parent.getId());
        requestBuilder.append(API_PATH);
        HttpRequest request = requestBuilder.build();
        request.setHandler(new CareGiverSettingsHandler(superModel.getPersonLocalId()));
        request.mContent = superModel.serializeForPost();
        request.mPersonId = parent.getId();
		HttpExecutor.getInstance().execute(request);
	}
	
	// ------------------------------------------------------------------------------------------
	// PUBLIC CLASSES
	// ------------------------------------------------------------------------------------------
	
	public static class CareGiverSettingsHandler extends BaseJsonHandler {
		
		private static final String TAG = "CareGiverSettingsHandler";
		
		public CareGiverSettingsHandler(final long personLocalId) {
			super(personLocalId);
		}
		
		@Override
		public void parse(final Context context, final HttpRequest request, final HttpResponse response, final Content content) throws HandlerException, IOException, RemoteException,
				SQLException, OperationApplicationException {
			
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "request=" + request.toString());
			}
			
			// Wraps the response reader once; the finally block below closes it on every path.
			final JsonReader reader = new JsonReader(response.mReader);
			try {
				final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();

				reader.beginObject();
				while (reader.hasNext()) {
					final String name = reader.nextName();
					// Only the "caregiver_settings" key is processed; other top-level values are
					// skipped.
					if (name.equals("caregiver_settings")) {
						handleCareGiversSettings(context, content, reader, deserializer, mBackReferenceId);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();

                // After a GET, stale CareGiverSettings rows are removed with a null snapshot, unlike cards,
                // which pass the ids seen in the response.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, CareGiverSettings.class, null);
                }
			} catch (JsonParseException e) {
				// JSON errors are wrapped with the request; IO and database exceptions propagate
				// unchanged.
				throw new HandlerException(request, "Failed to parse: " + TAG, e);
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}

		// ------------------------------------------------------------------------------------------
		// PUBLIC METHODS
		// ------------------------------------------------------------------------------------------
		
		public static void handleCareGiversSettings(final Context context, final Content content, final JsonReader reader, final Gson deserializer, final long caregiverId) throws IOException,
				RemoteException, OperationApplicationException, SQLException {

			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "Starting handling caregiver settings");
			}
			
			// Both DAOs are fetched once before the loop and reused for every entry.
			final PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
			final CareGiverSettingsDao caregiversDao = (CareGiverSettingsDao) content.getBaseDao(CareGiverSettings.class);
			
			// Requires the value to be an array; an object or null here makes the reader throw.
			reader.beginArray();
			while (reader.hasNext()) {
				final CareGiverSettings caregiversSettings = deserializer.fromJson(reader, CareGiverSettings.class);
				// Unlike the cards handler, there is no local person lookup or merge callback
				// here; the Person DAO, the entry's server person id and the column name
				// person_local_id are handed to ContentProcessor.handle, along with
				// mBackReferenceId as caregiverId.
				ContentProcessor.handle(personDao, Person.class, caregiversSettings.getPersonId(), caregiversDao, caregiversSettings, "person_local_id", caregiverId);
			}
			reader.endArray();
			
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "End handling caregiver settings");
			}
		}
	}
}
