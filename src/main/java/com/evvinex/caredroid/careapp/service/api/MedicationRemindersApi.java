/*
 * Creates and deletes single medication reminders on the server under
 * people/{id}/medication_reminders. MedicationReminderHandler reads the reminders from each reply.
 * Unlike MedicationsHandler, it writes nothing to the local database and only collects the
 * reminders in its LinkedItems.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.contract.MedicationRemindersContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public final class MedicationRemindersApi {

    /**
     * Sends the reminder's post body and returns the handler's LinkedItems. Parse fills it with
     * the reply's reminders under MedicationReminder.class, and an empty reply raises
     * HandlerException instead.
     */
    public LinkedItems post(Session session, Person person, MedicationReminder medicationReminder) throws Exception {
        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.POST;

        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("medication_reminders");

        final HttpRequest request = requestBuilder.build();
        final MedicationReminderHandler handler = new MedicationReminderHandler(person);
        request.setHandler(handler);
        request.mContent = medicationReminder.serializeForPost();
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);

        return handler.mLinkedItems;
    }

    /**
     * The path names the reminder and then the medication, both by server id: people/{person
     * id}/medication_reminders/{reminder id}/medications/{medication id}. The same handler parses
     * the reply, so a reply with no reminders also fails.
     */
    public void delete(Session session, Person person, Medication medication,
                MedicationReminder medicationReminder) throws Exception {

        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.DELETE;

        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("medication_reminders");
        requestBuilder.append(medicationReminder.getId());
        requestBuilder.append("medications");
        requestBuilder.append(medication.getId());

        final HttpRequest request = requestBuilder.build();
        request.setHandler(new MedicationReminderHandler(person));

        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);
    }

    public static class MedicationReminderHandler extends BaseJsonHandler {

        public LinkedItems mLinkedItems = new LinkedItems();

        /**
         * Only the person's local id is passed to the base handler; the Person object itself is
         * not kept.
         */
        public MedicationReminderHandler(final Person person) {
            super(person.getLocalId());
        }

        @Override
        public void parse(final Context iContext,
                          final HttpRequest request,
                          final HttpResponse response,
                          final Content content)
                throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("MedicationReminderHandler", "request=" + request.toString());
            }

            final Reader reader = response.mReader;

            try {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();

                final MedicationRemindersContract.Response medicationResponse = gson.fromJson(reader,
                        MedicationRemindersContract.Response.class);

                final List<MedicationReminder> medicationReminderList = medicationResponse.getRemindersList();

                // An empty list means the reply carried no created reminder. The HandlerException
                // thrown here is caught just below and wrapped again, so callers see the outer
                // message with this one as its cause.
                if (medicationReminderList.isEmpty())
                    throw new HandlerException(request, "Failed to parse the created reminder");
                else
                    mLinkedItems.put(MedicationReminder.class, medicationReminderList);

            } catch (Exception ex) {
                // Every failure is wrapped in one HandlerException that names this handler, and
                // the finally block closes the reader either way.
                throw new HandlerException(request, "Failed to parse: MedicationReminderHandler", ex);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

}
