package com.evvinex.caredroid.careapp.service.api;

import java.io.IOException;
import java.sql.SQLException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.MergeCallback;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Offer;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.ClientExecutor;
import com.evvinex.caredroid.careapp.service.executor.ClientRequest;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

/**
 * This class defines a bridge to access the module using its API.
 */
public final class OffersApi implements ModuleApi {

	/** The log tag of the class. */
	private static final String TAG = OffersApi.class.getSimpleName();

	// ///////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void fetchAll(Context context, Session session,
			SyncParameters parameters, long cacheEnd) {
		// This GET handler has no offer attached, so the response is handled as a full fetch.
		ClientRequest request = new OffersApi$OffersRequest(session);
		request.setHandler(new OffersApi$OffersHandler(context));
		ClientExecutor.getInstance().execute(request);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void create(Context context, Session session,
			SyncParameters parameters, BaseCachedModel entity) {
		// Not used
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void update(Context context, Session session,
			SyncParameters parameters, BaseCachedModel entity) {
		// Updates travel through the same request as postOffer; the entity must be an Offer or the
		// cast throws.
		postOffer(context, session, (Offer) entity);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void delete(Context context, Session session,
			SyncParameters parameters, BaseCachedModel entity)  {
		// Not used
	}

	/**
	 * Handles the offers.
	 *
	 * @param context
	 *            the context
	 * @param content
	 *            the content
	 * @param reader
	 *            the json reader.
	 * @param gson
	 *            the gson factory.
	 * @param now
	 *            the cache end.
	 * @param staleRefs
	 *            the stale references.
	 */
	public static void handleOffers(Context context, Content content,
			JsonReader reader, Gson gson, long now, ContentProcessor.StaleRefs staleRefs) throws IOException, SQLException {
		// Debug log, printed only when the "CZSync" tag is loggable at debug level.
		if (Log.isLoggable("CZSync", Log.DEBUG)) {
			Log.d(TAG, "Starting handling offers");
		}
		// The reader must be positioned at the "offers" array; this method reads the whole array,
		// up to and including its end.
		reader.beginArray();
		while (reader.hasNext()) {
			Offer offer = gson.fromJson(reader, Offer.class);
			// If there's a personId then set the localId of that person on
			// the offer.
			if (offer != null && !TextUtils.isEmpty(offer.mPersonId)) {
				// Looks up the person by server id to store the local id. A null result from
				// getPerson leaves the local id unset.
				Person person = OrmLiteUtils.queryPersonById(offer.mPersonId);
				if (person != null) {
					offer.mPersonLocalId = person.getLocalId();
				}
			}
			// Store the offer
			ContentProcessor.handle(content.getBaseDao(Offer.class), offer, new ContentProcessor.MergeCallback() {
				@Override
				public void merge(BaseCachedModel oldObject,
						BaseCachedModel newObject) {
					Offer newOffer = (Offer) newObject;
					Offer oldOffer = (Offer) oldObject;
					oldOffer.mCompleted = newOffer.mCompleted;
					oldOffer.mNeedTrigger = newOffer.mNeedTrigger;
				}

				@Override
				public String[] columnsForMerge() {
					return new String[] {
							"completed",
							"need_trigger" };
				}
			});
			// Every offer seen in the response is removed from the stale set, so it survives the
			// stale cleanup. A null offer throws here.
			staleRefs.remove(offer.getId());
		}
		reader.endArray();
		if (Log.isLoggable("CZSync", Log.DEBUG)) {
			Log.d(TAG, "End handling offers");
		}
	}

	/**
	 * Gets the stale references of the offers.
	 *
	 * @param content
	 *            the content
	 * @return the staleRefs.
	 */
	public static ContentProcessor.StaleRefs getStaleRefs(Content content) throws SQLException {
		return ContentProcessor.getStaleRefs(content, Offer.class);
	}

	/**
	 * Post an offer to the api.
	 *
	 * @param context
	 *            the context.
	 * @param session
	 *            the session.
	 * @param offer
	 *            the offer.
	 */
	public static void postOffer(Context context, Session session, Offer offer) {
		// The request is created with the GET method, even though a body is attached below.
		ClientRequest request = new OffersApi$OffersRequest(session);
		// Passing the offer tells the handler which local row the request belongs to.
		request.setHandler(new OffersApi$OffersHandler(context, offer));
		request.setBodyContent(offer.serializeForPost());

		ClientExecutor.getInstance().execute(request);
	}

}
