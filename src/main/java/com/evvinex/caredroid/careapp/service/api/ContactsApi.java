/*
 * Sends create, read, update and delete requests for a person's contacts to the server and writes
 * the JSON replies into local storage. The overridden sync entry points cast their generic models
 * to Person and Contact and forward to four typed methods. Each typed method builds a URI under
 * people and contacts, attaches a ContactsHandler (except none is skipped) and hands the request
 * to the shared executor. The handler reads the reply object and stores each contact that is not
 * tied to another person under the owner's local id. For GET replies it then deletes stored
 * contacts of that owner that the reply no longer lists, using a stale list gathered before
 * parsing starts.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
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

import app.util.SharedHelpers;

/**
 * Only get and post return LinkedItems, through SharedHelpers.executeRequest; put and delete call
 * HttpExecutor directly and return nothing.
 */
public final class ContactsApi extends BelovedsModuleApi {
    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, Person head, BaseModel grandparent) throws Exception {
        // The head person supplies the path; grandparent must be a Contact or the cast throws
        // ClassCastException.
        delete(session, head, (Contact) grandparent);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, BaseModel parent) throws Exception {
        // parent must be a Person; the typed get below does the work.
        return get(context, session, syncParameters, (Person) parent);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person head, BaseModel grandparent)
            throws Exception {
        return post(session, head, (Contact) grandparent);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person head, BaseModel grandparent) throws Exception {
        put(session, head, (Contact) grandparent);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel grandparent)
            throws Exception {
        // Same as the head-based delete, but the person also arrives as a BaseModel and is cast.
        delete(session, (Person) parent, (Contact) grandparent);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel grandparent)
            throws Exception {
        return post(session, (Person) parent, (Contact) grandparent);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel grandparent)
            throws Exception {
        put(session, (Person) parent, (Contact) grandparent);
    }

    /**
     * The path is people, person server id, contacts, contact server id, appended in that order.
     */
    public void delete(Session session, Person beloved, Contact contact) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(beloved.getId());
        builder.append("contacts");
        builder.append(contact.getId());
        HttpRequest request = builder.build();
        // Only the owning person's local id is given, so any contacts in the reply are handled
        // with the handler's default back reference.
        request.setHandler(new ContactsHandler(contact.getPersonLocalId()));
        request.mPersonId = beloved.getId();

        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, Person person) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        // The shared helper builds the person path from the two segment names, unlike delete and
        // put, which append segments here.
        HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", person, "contacts");
        // The person's local id becomes the owner for every contact stored from the reply, and
        // also the filter for the stale list.
        request.setHandler(new ContactsHandler(person.getLocalId()));
        request.mPersonId = person.getId();
        return SharedHelpers.executeRequest(request);
    }

    public LinkedItems post(Session session, Person beloved, Contact contact) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", beloved, "contacts");
        // The contact's local id is passed as back reference; handleContacts forwards it to
        // ContentProcessor.handle with each contact in the reply.
        request.setHandler(new ContactsHandler(contact.getPersonLocalId(), contact.getLocalId()));
        // post and put send the same serialized body.
        request.mContent = contact.serializeForPost();
        request.mPersonId = beloved.getId();
        return SharedHelpers.executeRequest(request);
    }

    /**
     * Same path as delete, with the contact serialized as body.
     */
    public void put(Session session, Person beloved, Contact contact) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(beloved.getId());
        builder.append("contacts");
        builder.append(contact.getId());
        HttpRequest request = builder.build();
        request.setHandler(new ContactsHandler(contact.getPersonLocalId(), contact.getLocalId()));
        request.mContent = contact.serializeForPost();
        request.mPersonId = beloved.getId();
        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Reads a reply object whose contacts key holds an array, and skips every other key.
     */
    public static class ContactsHandler extends BaseJsonHandler {

        /**
         * Construct a new handler that will use the provided refs as parents for new objects
         * 
         * @param personLocalId The id of the parent to add to new objects
         */
        public ContactsHandler(long personLocalId) {
            super(personLocalId);
        }

        /**
         * Construct a new handler that will use the provided refs as parents for new objects
         * 
         * @param ownerId The id of the owner to add to new objects
         * @param backrefId The parent id
         */
        public ContactsHandler(long ownerId, long backrefId) {
            super(ownerId, backrefId);
        }

        /**
         * Gathers stored contacts owned by ownerId whose is_contact_for_person flag is false,
         * which is the same flag handleContacts writes. Rows flagged true are never in this list,
         * so they are never deleted as stale here.
         */
        public static ContentProcessor.StaleRefs getContactStaleIdList(Content content, long ownerId) throws SQLException {
            return ContentProcessor.getStaleRefsWithFilter(content, Contact.class, "person_local_id", ownerId,
                    "is_contact_for_person", false);
        }

        /**
         * The reader must be positioned at the contacts array. staleRefs is changed in place:
         * every id read is removed from it.
         */
        public static void handleContacts(Content content, JsonReader reader, Gson gson, long ownerId, long backrefId,
                ContentProcessor.StaleRefs staleRefs) throws IOException, RemoteException, OperationApplicationException, HandlerException,
                SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("ContactsHandler", "Starting handling contacts");
            }
            ContactDao contactDao = (ContactDao) content.getBaseDao(Contact.class);
            reader.beginArray();
            while (reader.hasNext()) {
                Contact contact = gson.fromJson(reader, Contact.class);
                // Contacts that name another person are not stored. For example, a reply with
                // three contacts where one has a contactForPersonId stores two, both under
                // ownerId, while all three ids are removed from staleRefs.
                if (contact.getContactForPersonId() == null) {
                    // The owner and flag are overwritten whatever the JSON held, so the row
                    // matches the filter in getContactStaleIdList.
                    contact.setPersonLocalId(ownerId);
                    contact.setIsContactForPerson(false);
                    ContentProcessor.handle(contactDao, contact, backrefId);
                }
                // This runs for stored and skipped contacts alike.
                staleRefs.remove(contact.getId());
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("ContactsHandler", "End handling contacts");
            }
        }

        /**
         * Stale refs are collected before reading, so every contact in the reply can be struck off
         * before any deletion.
         */
        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException,
                RemoteException, SQLException, OperationApplicationException {

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("ContactsHandler", SharedHelpers.newBuilderFrom("request=").append(request.toString()).toString());
            }

            JsonReader reader = new JsonReader(response.mReader);
            try {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // mOwnerId comes from the constructor, so it is the person's local id passed by
                // get, post or put.
                ContentProcessor.StaleRefs staleContacts = getContactStaleIdList(content, mOwnerId);

                // The reply must be a JSON object; its keys may come in any order.
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("comments")) {
                        reader.skipValue(); // Comment are not handled with
                         // this object.
                    } else if (name.equals("journal_entries")) {
                        reader.skipValue(); // JournalEntries are not handled
                         // with this object.
                    } else if (name.equals("contacts")) {
                        handleContacts(content, reader, gson, mOwnerId, mBackReferenceId, staleContacts);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // For other methods the stale list is dropped, so a reply to a post or put never
                // deletes local contacts.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    // Delete all unused refs
                    ContentProcessor.deleteStaleRefs(content, Contact.class, staleContacts);
                }
            } catch (JsonParseException e) {
                // Parse and database errors both become a HandlerException carrying the request;
                // the finally block still closes the reader.
                throw new HandlerException(request, "Failed to parse: ContactsHandler", e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: ContactsHandler", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
