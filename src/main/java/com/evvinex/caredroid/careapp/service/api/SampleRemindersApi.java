/*
 * Reads, creates and deletes a person's sample reminders at people/{id}/sample_reminders through
 * the shared HttpExecutor. SampleRemindersHandler deserializes the whole reply into
 * SampleRemindersContract.Response and stores each reminder under the owner's local id. After a
 * GET, it unregisters the alarms of local reminders missing from the reply and deletes those
 * reminders. It then records the total reminder count as an analytics property.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.SampleRemindersContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

/**
 * Routes for functionality with {@link com.evvinex.caredroid.careapp.model.SampleReminder}
 */
public class SampleRemindersApi extends BelovedsModuleApi
{

	/**
	 * The handler gets only the person's local id, so the reply is matched against every stored
	 * reminder of that person.
	 */
	@Override
	public LinkedItems get(Context context, Session session, SyncParameters parameters, Person person) throws Exception
	{
		HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("people");
		builder.append(person.getId());
		builder.append("sample_reminders");
		HttpRequest request = builder.build();

		request.setHandler(new SampleRemindersHandler(person.getLocalId()));
		request.mPersonId = person.getId();

		return HttpExecutor.getInstance().execute(request);
	}

	@Override
	public LinkedItems get(Context context, Session session, SyncParameters parameters, BaseModel model) throws Exception {
		return get(context, session, parameters, (Person) model);
	}

	@Override
	public LinkedItems post(Context context, Session session, SyncParameters parameters, Person person, BaseModel model) throws Exception {
		return post(session, person, (SampleReminder) model);
	}

	@Override
	public LinkedItems post(Context context, Session session, SyncParameters parameters, BaseModel parent, BaseModel model) throws Exception {
		return post(session, (Person) parent, (SampleReminder) model);
	}

	@Override
	public void delete(Context context, Session session, SyncParameters parameters, Person person, BaseModel model) throws Exception {
		delete(session, person, (SampleReminder) model);
	}

	@Override
	public void delete(Context context, Session session, SyncParameters parameters, BaseModel parent, BaseModel model) throws Exception {
		delete(session, (Person) parent, (SampleReminder) model);
	}

	/**
	 * The handler also receives the reminder's local id. The reminder is sent as the body, and the
	 * reply passes through the same parse path as a GET, without the purge.
	 */
	public LinkedItems post(Session session, Person person, SampleReminder sampleReminder) throws Exception {
		HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.POST;
		builder.append("people");
		builder.append(person.getId());
		builder.append("sample_reminders");
		HttpRequest request = builder.build();

		request.setHandler(new SampleRemindersHandler(person.getLocalId(), sampleReminder.getLocalId()));
		request.mContent = sampleReminder.serializeForPost();
		request.mPersonId = person.getId();

		return HttpExecutor.getInstance().execute(request);
	}

	/**
	 * No handler is set, so the reply is not parsed and no local rows or alarms are touched here.
	 */
	public void delete(Session session, Person person, SampleReminder model) throws Exception {
		final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.DELETE;
		builder.append("people");
		builder.append(person.getId());
		builder.append("sample_reminders");
		builder.append(model.getId());
		final HttpRequest request = builder.build();
		request.mPersonId = person.getId();
		HttpExecutor.getInstance().execute(request);
	}

	/**
	 * Handler for {@link com.evvinex.caredroid.careapp.model.SampleReminder}
	 */
	public static class SampleRemindersHandler extends BaseJsonHandler {

		public SampleRemindersHandler(long personId) {
			super(personId);
		}

		public SampleRemindersHandler(long personId, long localSampleReminderId) {
			super(personId, localSampleReminderId);
		}

		@Override
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
				throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("CZSync", "request=" + request.toString());
			}

			final JsonReader reader = new JsonReader(response.mReader);
			try {
				final long mBelovedId = mOwnerId;
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();

				// collect existing references
				StaleRefs mBackReferencesMap = ContentProcessor.getStaleRefs(content, SampleReminder.class, "person_local_id", mBelovedId);

				final SampleReminderDao mSampleReminderDao =
						(SampleReminderDao) content.getBaseDao(SampleReminder.class);

				final SampleRemindersContract.Response remindersResponse =
						gson.fromJson(reader, SampleRemindersContract.Response.class);
				for (final SampleReminder sampleReminder : remindersResponse.getReminders()) {
					sampleReminder.setPersonLocalId(mBelovedId);

					// Every reminder in the reply is handled with the same mBackReferenceId; only
					// a handler built with a reminder's local id passes one here.
					ContentProcessor.handle(mSampleReminderDao, sampleReminder, mBackReferenceId);

					// Removing each received id leaves in the map only the reminders that the
					// server no longer has.
					mBackReferencesMap.remove(sampleReminder.getId());
				}

				// purge
				if (request.mHttpMethod == HttpRequest.Method.GET) {
					if (mBackReferencesMap != null && !mBackReferencesMap.isEmpty()) {
						for (final String reminderId : mBackReferencesMap.keySet()) {
							// Alarms are unregistered by id before the rows are deleted, while the
							// ids are still in the map.
							AlarmManager.unregisterAlarm(context, SampleReminder.class, reminderId);
						}
					}
					ContentProcessor.deleteStaleRefs(content, SampleReminder.class, mBackReferencesMap);
				}

				// Runs after POST replies as well as GET replies.
				trackTrackingRemindersScheduled();
			} catch (JsonParseException ex) {
				throw new HandlerException(request, "Failed to parse: SampleRemindersApi", ex);
			} catch (SQLException ex) {
				throw new HandlerException(request, "Failed to parse: SampleRemindersApi", ex);
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}

		/**
		 * Counts every reminder row in the table, not only this person's, through Content.get()
		 * rather than the content passed to parse. Any failure is ignored, so analytics never
		 * interrupts parsing.
		 */
		public final void trackTrackingRemindersScheduled() {
			try {
				final long mDateCount = Content.get().getBaseDao(SampleReminder.class).countOf();
				Analytics.getInstance().setPeopleProperty("Tracking reminders scheduled", mDateCount);
			} catch (Exception e) {
				// ignore exception
			}
		}
	}

}
