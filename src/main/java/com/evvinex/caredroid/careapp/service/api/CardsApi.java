/*
 * Syncs one person's insurance cards with the server and writes the results into local storage.
 * Each typed entry point builds a request under people/{person id}/insurance_cards, with the card
 * id appended for PUT and DELETE. It attaches a CardsHandler for the person's local id and runs
 * the request through the shared HttpExecutor singleton. The handler reads the response object and
 * passes its "insurance_cards" array to handleInsuranceCards. After a GET it also deletes local
 * cards whose ids did not appear in that array. The overloads taking BaseModel only cast and
 * delegate, so callers must pass a Person parent and a Card model, or a ClassCastException is
 * thrown before any request is built.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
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
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public class CardsApi extends BelovedsModuleApi {

    /**
     * Path segment placed right after people/{id}; all four verbs share it.
     */
    private static final String API_PATH  = "insurance_cards";
    /**
     * Used for the debug logs and for the parse error message; the logs are written only when the
     * "CZSync" tag is loggable at DEBUG.
     */
    private static final String TAG       = "CardsHandler";

    @Override
    public LinkedItems get(final Context context, final Session session, SyncParameters syncParameters, BaseModel parent) throws Exception {
        // Casts the generic parent to Person; any other parent type fails here before a request is
        // built.
        return get(context, session, syncParameters, (Person) parent);
    }

    @Override
    public LinkedItems get(final Context context, final Session session, SyncParameters syncParameters, Person parent) throws Exception {
        // Segments are appended in order, so a person whose server id is 42 gives the segments
        // people, 42, insurance_cards.
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.GET;
        requestBuilder.append("people");
        requestBuilder.append(parent.getId());
        requestBuilder.append(API_PATH);
        HttpRequest request = requestBuilder.build();
        // The handler is keyed by the person's local database id, which scopes the stale-card
        // snapshot in parse, while mPersonId carries the server id.
        request.setHandler(new CardsHandler(parent.getLocalId()));
        request.mPersonId = parent.getId();
        return HttpExecutor.getInstance().execute(request);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, Person parent, BaseModel superModel) throws Exception {
        return post(session, parent, (Card) superModel);
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel superModel) throws Exception {
        return post(session, (Person) parent, (Card) superModel);
    }

    /**
     * The body is the card serialized by serializeForPost, and the executor's result is returned
     * to the caller.
     */
    public LinkedItems post(Session session, Person parent, Card superModel) throws Exception {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.POST;
        requestBuilder.append("people");
        requestBuilder.append(parent.getId());
        requestBuilder.append(API_PATH);
        HttpRequest request = requestBuilder.build();
        // The handler owner comes from the card's own person local id rather than
        // parent.getLocalId(), so the card must already be linked to its local person.
        request.setHandler(new CardsHandler(superModel.getPersonLocalId()));
        request.mContent = superModel.serializeForPost();
        request.mPersonId = parent.getId();
        return HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, Person parent, BaseModel superModel) throws Exception {
        put(session, parent, (Card) superModel);
    }

    @Override
    public void put(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel superModel) throws Exception {
        put(session, (Person) parent, (Card) superModel);
    }

    /**
     * Same path as POST plus the card's server id; the card must already have a server id.
     */
    public void put(Session session, Person parent, Card superModel) throws Exception {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.PUT;
        requestBuilder.append("people");
        requestBuilder.append(parent.getId());
        requestBuilder.append(API_PATH);
        requestBuilder.append(superModel.getId());
        HttpRequest request = requestBuilder.build();
        request.setHandler(new CardsHandler(superModel.getPersonLocalId()));
        request.mContent = superModel.serializeForPost();
        request.mPersonId = parent.getId();
        // The result is discarded, but the handler still parses the response into storage during
        // execution.
        HttpExecutor.getInstance().execute(request);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, Person parent, BaseModel superModel) throws Exception {
        delete(session, parent, (Card) superModel);
    }

    @Override
    public void delete(Context context, Session session, SyncParameters syncParameters, BaseModel parent, BaseModel superModel) throws Exception {
        delete(session, (Person) parent, (Card) superModel);
    }

    /**
     * Sends no body; the path ends with the card's server id.
     */
    public void delete(Session session, Person parent, Card superModel) throws Exception {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.DELETE;
        requestBuilder.append("people");
        requestBuilder.append(parent.getId());
        requestBuilder.append(API_PATH);
        requestBuilder.append(superModel.getId());
        HttpRequest request = requestBuilder.build();
        request.setHandler(new CardsHandler(superModel.getPersonLocalId()));
        request.mPersonId = parent.getId();
        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Parses card responses for one person; the constructor argument is handed to BaseJsonHandler,
     * whose mOwnerId and mBackReferenceId fields are read in parse.
     */
    public static class CardsHandler extends BaseJsonHandler {

        public CardsHandler(final long personLocalId) {
            super(personLocalId);
        }

        @Override
        public void parse(final Context context, final HttpRequest request, final HttpResponse response, final Content content) throws HandlerException, IOException, RemoteException,
            SQLException, OperationApplicationException {

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }

            final JsonReader reader = new JsonReader(response.mReader);
            try {
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                // Takes a snapshot of local Card rows with person_local_id equal to mOwnerId
                // before parsing; handleInsuranceCards removes each id it sees, so what remains is
                // stale.
                final ContentProcessor.StaleRefs staleRefs = ContentProcessor.getStaleRefs(content, Card.class, "person_local_id", mOwnerId);

                reader.beginObject();
                // Only the "insurance_cards" key is processed; any other top-level value is
                // skipped so extra fields do not break parsing.
                while (reader.hasNext()) {
                    final String name = reader.nextName();
                    if (name.equals("insurance_cards")) {
                        handleInsuranceCards(context, request, content, reader, deserializer, mBackReferenceId, staleRefs);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // Stale rows are deleted only after a GET; after POST, PUT or DELETE, cards
                // missing from the response are left in place.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Card.class, staleRefs);
                }
            } catch (JsonParseException e) {
                // Only JsonParseException is wrapped, together with the request; IOException and
                // database exceptions propagate unchanged.
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } finally {
                // Runs on every exit path, so the response reader is released even when parsing or
                // storage fails.
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Expects the reader to be positioned at the cards array. caregiverId receives
         * mBackReferenceId from parse and is passed both as the handle argument and as the default
         * merge target.
         */
        public static void handleInsuranceCards(final Context context, final HttpRequest request, final Content content, final JsonReader reader, final Gson deserializer, final long caregiverId,
            final ContentProcessor.StaleRefs stale) throws IOException, RemoteException, OperationApplicationException, SQLException {

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Starting handling caregiver settings");
            }

            // The DAO is fetched once and reused for every card in the array.
            final CardDao cardsDao = (CardDao) content.getBaseDao(Card.class);

            reader.beginArray();
            while (reader.hasNext()) {
                final Card card = deserializer.fromJson(reader, Card.class);

                // Resolves the card's person by server id. A card whose person is missing locally,
                // or has an empty server id, is not stored, but it is still removed from the stale
                // set below.
                BaseCachedModel queryPersonById = OrmLiteUtils.queryPersonById(card.mPersonId);

                if (queryPersonById != null && !TextUtils.isEmpty(queryPersonById.getId())) {

                    // Replaces the local link with the local id of the person found by server id.
                    card.mPersonLocalId = queryPersonById.getLocalId();

                    // Unless a matching pending card is found below, localIdForMerge reports this
                    // caregiverId value.
                    long idForMerge = caregiverId;

                    // A new card with a pending front photo upload from this client session is merged into the local one
                    if (!TextUtils.isEmpty(card.mClientSessionId)) {
                        final CardDao daoFindById = (CardDao) content.getBaseDao(Card.class);
                        // Looks for a new local card that has a temporary front photo upload and
                        // the same client session id; the first match is used.
                        final QueryBuilder qb = daoFindById.queryBuilder();
                        qb.where()
                                .isNotNull("front_photo_temporary_upload").and()
                                .eq("client_session_id", card.mClientSessionId).and()
                                .eq("is_new", true);
                        Card existing = daoFindById.queryForFirst(qb.prepare());
                        if (existing != null) {
                            // The match is flagged with mNeedTrigger and becomes the merge target,
                            // so the server copy is merged into that row.
                            card.mNeedTrigger = true;
                            idForMerge = existing.getLocalId();
                        }
                    }

                    // A final copy is needed because the anonymous callback captures it.
                    final long localId = idForMerge;
                    ContentProcessor.handle(cardsDao, card, caregiverId, new ContentProcessor.ForceMergeCallback() {
                        @Override
                        public String[] columnsForMerge() {
                            // Only card_data is listed as a force-merge column.
                            ArrayList<String> column = new ArrayList<String>();
                            column.add("card_data");

                            return column.toArray(new String[column.size()]);
                        }

                        @Override
                        public long localIdForMerge() {
                            return localId;
                        }

                        @Override
                        public void merge(BaseCachedModel oldModel, BaseCachedModel newModel) {
                            Card oldCard = (Card) oldModel;
                            Card newCard = (Card) newModel;

                            // Keeps the stored card_data when the response omits it; a non-null
                            // value from the server wins.
                            if (newCard.mCardData == null && oldCard.mCardData != null) {
                                newCard.mCardData = oldCard.mCardData;
                            }
                        }
                    });

                }

                // Runs for every parsed card, including skipped ones, so none of them is counted
                // as stale afterwards.
                stale.remove(card.getId());
            }
            // Closes the array so parse can continue with the next top-level key.
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "End handling caregiver settings");
            }
        }
    }
}
