/*
 * Sends a person's profile to or fetches it from the server at people/{id}/profile through the
 * shared HttpExecutor, and caches the reply through ProfileHandler. The handler walks the
 * top-level JSON object and passes each known key (people, contacts, dossiers, settings) to its
 * own section handler, skipping any other key. For people, each parsed Person is stored through
 * ContentProcessor.handle. When the handler holds a local back-reference id, fields that only the
 * local record keeps are first copied from the stored person.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

/**
 * API routes for ProfileApi
 */
public final class ProfileApi
{

	/**
	 * The handler gets the person's local id, which handlePeople uses to load the stored person
	 * and to link the parsed result to that row.
	 */
	public static void get(Context context, Session session, Person person) throws Exception
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("people");
		builder.append(person.getId());
		builder.append("profile");
		final HttpRequest request = builder.build();
		request.setHandler(new ProfileHandler(person.getLocalId()));
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}

	/**
	 * Uses the same path and handler as get, but sends the serialized person as the body, so the
	 * server's reply is cached the same way.
	 */
	public static void put(Context context, Session session, Person person) throws Exception
	{
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.PUT;
		builder.append("people");
		builder.append(person.getId());
		builder.append("profile");
		final HttpRequest request = builder.build();
		request.setHandler(new ProfileHandler(person.getLocalId()));
		request.mContent = person.serializePersonForPost();
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}

	public static class ProfileHandler extends BelovedsApi.BelovedsHandler
	{
		public ProfileHandler(long backReferenceId)
		{
			super(backReferenceId);
		}

		/**
		 * Expects the reader to be positioned at an array value and consumes it entirely.
		 * staleRefs may be null, as parse passes it; each received id is then simply not tracked.
		 */
		public static void handlePeople(Context context, Content content, JsonReader reader, Gson gson, long backReferenceId,
				ContentProcessor.StaleRefs staleRefs) throws IOException, RemoteException, OperationApplicationException, SQLException
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("ProfileHandler", "Starting handling beloveds");
			}
			final PersonDao dao = (PersonDao) content.getBaseDao(Person.class);
			reader.beginArray();
			while (reader.hasNext())
			{
				final Person p = gson.fromJson(reader, Person.class);
				// A back-reference id of 0 means there is no local record, so every field comes
				// from the JSON. Otherwise the stored person's beloved, patient, partner, links,
				// guestbook, delete and module-settings values replace whatever the response held.
				if (backReferenceId != 0L)
				{
					final Person existing = OrmLiteUtils.queryPersonById(backReferenceId);
					p.setIsBeloved(existing.isBeloved());
					p.setModuleSettings(existing.getModuleSettings());
					p.setOwnGuestbook(existing.isOwnGuestbook());
					p.setCanDelete(existing.canDelete());
					p.setIsPatient(existing.isPatient());
					p.setPartner(existing.getPartner());
					p.setLinks(existing.getLinks());

				}

				ContentProcessor.handle(dao, p, backReferenceId);
				if (staleRefs != null)
				{
					// Removing each received id leaves in staleRefs only the entries that the
					// response did not contain.
					staleRefs.remove(p.getId());
				}

			}
			reader.endArray();
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("ProfileHandler", "End handling beloveds");
			}
		}

		@Override
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException, RemoteException,
				SQLException, OperationApplicationException
		{
			if (Log.isLoggable("CZSync", Log.DEBUG))
			{
				Log.d("ProfileHandler", "request=" + request.toString());
			}
			// The response body must be one JSON object; its keys are consumed in order, and each
			// branch must read exactly one value.
			final JsonReader reader = new JsonReader(response.mReader);
			try
			{
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();
				reader.beginObject();
				while (reader.hasNext())
				{
					final String root = reader.nextName();
					//people
					if (root.equals("people"))
					{
						handlePeople(context, content, reader, gson, mBackReferenceId, null);
					}
					//contacts
					else if (root.equals("contacts"))
					{
						// handleContacts and handleDossiers are not declared here, so they come
						// from the superclass BelovedsApi.BelovedsHandler.
						handleContacts(context, content, reader, gson, mBackReferenceId);
					}
					//dossiers
					else if (root.equals("dossiers"))
					{
						handleDossiers(context, content, reader, gson, mBackReferenceId);
					}
					//settings
					else if (root.equals("settings"))
					{
						BelovedsSettingsApi.BelovedsSettingsHandler.handleBelovedsSettings(context, content, reader, gson);
					}
					//skip object
					else
					{
						// Consuming the unknown value keeps the reader aligned on the next key.
						reader.skipValue();
					}
				}
				reader.endObject();
			}
			catch (JsonParseException e)
			{
				// Only JSON parse errors are wrapped; IO and SQL exceptions propagate as declared.
				throw new HandlerException(request, "Failed to parse: ProfileHandler", e);
			}
			finally
			{
				// Closes the JsonReader, and with it the response reader, whether parsing
				// succeeded or threw.
				IOUtils.closeQuietly(reader);
			}
		}
	}
}
