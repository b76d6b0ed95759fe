/*
 * Syncs one person's notes with the server and mirrors the server's reply into local storage. Each
 * of the four HTTP methods builds a request under people/{person id}/notes, adding the note id for
 * put and delete. Each attaches a NotesHandler and runs the request through the shared
 * HttpExecutor. The handler reads the JSON reply and stores every entry of its "notes" array
 * through ContentProcessor. On a GET it also deletes stored notes of that person that the reply no
 * longer lists. The BaseModel overloads only cast their arguments and forward to the typed
 * methods.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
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

public final class NotesApi extends BelovedsModuleApi {

	/**
	 * Parses a reply shaped as a JSON object. mOwnerId is the person's local id that every parsed
	 * note is tied to. mBackReferenceId is passed on to ContentProcessor.handle for each note.
	 */
	public static class NotesHandler extends BaseJsonHandler {

		public NotesHandler(long ownerId) {
			super(ownerId);
		}

		/**
		 * Used by post and put, which pass the sent note's local id as the back reference.
		 */
		public NotesHandler(long ownerId, long backReferenceId) {
			super(ownerId, backReferenceId);
		}

		@Override
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
				throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("NotesHandler", "request=" + request.toString());
			}
			final JsonReader reader = new JsonReader(response.mReader);
			try {
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();
				// Collected before parsing from stored notes whose person_local_id equals
				// mOwnerId. Each parsed note is removed from this set, so after the loop it holds
				// only notes the reply did not list.
				ContentProcessor.StaleRefs staleNotes = ContentProcessor.getStaleRefs(content, Note.class, "person_local_id", mOwnerId);
				// process notes to handle
				reader.beginObject();
				while (reader.hasNext()) {
					// Only the "notes" key is read, and every other value is skipped so the reader
					// stays aligned. If the key is absent, nothing is removed from staleNotes, so
					// a GET then deletes all of this person's stored notes.
					if (reader.nextName().equals("notes")) {
						handleNotes(content, reader, gson, mOwnerId, mBackReferenceId, staleNotes);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				// process notes to delete
				if (request.mHttpMethod == HttpRequest.Method.GET) {
					ContentProcessor.deleteStaleRefs(content, Note.class, staleNotes);
				}
			} catch (JsonParseException e) {
				throw new HandlerException(request, "Failed to parse: NotesHandler", e);
			} catch (SQLException e) {
				throw new HandlerException(request, "Failed to parse: NotesHandler", e);
			} finally {
				// Closing the JsonReader also closes response.mReader, and it runs whether parsing
				// succeeded or failed.
				IOUtils.closeQuietly(reader);
			}
		}

		/**
		 * Expects the reader to be positioned at the start of the notes array, and consumes that
		 * whole array. Public and static, so other handlers can reuse it with their own owner id
		 * and stale set.
		 */
		public static void handleNotes(Content content, JsonReader reader, Gson gson, long personLocalId, long backReferenceId,
				ContentProcessor.StaleRefs staleNotes) throws IOException, RemoteException, OperationApplicationException, HandlerException, SQLException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("NotesHandler", "Starting handling notes");
			}
			NoteDao noteDao = (NoteDao) content.getBaseDao(Note.class);
			reader.beginArray();
			while (reader.hasNext()) {
				final Note note = gson.fromJson(reader, Note.class);
				// Set after deserialization, so the stored note always points at the given
				// person's local id, whatever the JSON contained.
				note.setPersonLocalId(personLocalId);
				ContentProcessor.handle(noteDao, note, backReferenceId);
				// Removal is keyed by the server id, which marks the note as still present on the
				// server.
				staleNotes.remove(note.getId());
			}
			reader.endArray();
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("NotesHandler", "End handling notes");
			}
		}
	}

    /**
     * Throws ClassCastException if baseModel is not a Person.
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters parameters, BaseModel baseModel) throws Exception {
        return get(context, session, parameters, (Person) baseModel);
	}

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters parameters, BaseModel baseModel, BaseModel note) throws Exception {
		// Throws ClassCastException if note is not a Note.
		return post(session, (Person) baseModel, (Note) note);
	}

    @Override
    public void put(Context context, Session session, SyncParameters parameters, BaseModel baseModel, BaseModel note) throws Exception {
		put(session, (Person) baseModel, (Note) note);
	}

    @Override
    public void delete(Context context, Session session, SyncParameters parameters, BaseModel baseModel, BaseModel note) throws Exception {
		delete(session, (Person) baseModel, (Note) note);
	}

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters parameters, Person person, BaseModel note) throws Exception {
		return post(session, person, (Note) note);
	}

    @Override
    public void put(Context context, Session session, SyncParameters parameters, Person person, BaseModel note) throws Exception {
		put(session, person, (Note) note);
	}

    @Override
    public void delete(Context context, Session session, SyncParameters parameters, Person person, BaseModel note) throws Exception {
		delete(session, person, (Note) note);
	}

	/**
	 * GET people/{id}/notes. The handler uses the person's local id with no back reference, so the
	 * full reply replaces this person's stored notes.
	 */
	@Override
	public LinkedItems get(Context context, Session session, SyncParameters parameters, Person person) throws Exception {
		HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("people");
		builder.append(person.getId());
		builder.append("notes");
		HttpRequest request = builder.build();
		request.setHandler(new NotesHandler(person.getLocalId()));
		request.mPersonId = person.getId();
		return HttpExecutor.getInstance().execute(request);
	}

	/**
	 * The body comes from note.serializeForPost. The handler owner is the note's own person local
	 * id rather than person.getLocalId(), and the note's local id is the back reference.
	 */
	public LinkedItems post(Session session, Person person, Note note) throws Exception {
		HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.POST;
		builder.append("people");
		builder.append(person.getId());
		builder.append("notes");
		HttpRequest request = builder.build();
		request.setHandler(new NotesHandler(note.getPersonLocalId(), note.getLocalId()));
		request.mContent = note.serializeForPost();
		request.mPersonId = person.getId();
		return HttpExecutor.getInstance().execute(request);
	}

	/**
	 * Same as post but addressed to the note's server id, and the executor's result is discarded.
	 */
	public void put(Session session, Person person, Note note) throws Exception {
		HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.PUT;
		builder.append("people");
		builder.append(person.getId());
		builder.append("notes");
		builder.append(note.getId());
		HttpRequest request = builder.build();
		request.setHandler(new NotesHandler(note.getPersonLocalId(), note.getLocalId()));
		request.mContent = note.serializeForPost();
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}

	/**
	 * Sends no body, and the handler has no back reference.
	 */
	public void delete(Session session, Person person, Note note) throws Exception {
		HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.DELETE;
		builder.append("people");
		builder.append(person.getId());
		builder.append("notes");
		builder.append(note.getId());
		HttpRequest request = builder.build();
		request.setHandler(new NotesHandler(note.getPersonLocalId()));
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}
}
