/*
 * Parses the response to an offers request and writes the offers into local storage. storeResponse
 * streams the top-level JSON object and hands the offers array to OffersApi.handleOffers. The
 * stale reference set is read before parsing, and handleOffers removes each offer id it stores.
 * For GET requests, the ids still left afterwards are deleted.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.model.Offer;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.ClientRequest;
import com.evvinex.caredroid.careapp.service.executor.ClientRequest.Method;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonCacheHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

/**
 * The handler for the offers.
 */
public class OffersApi$OffersHandler extends BaseJsonCacheHandler {

	/** The log tag of the class. */
	private static final String TAG = OffersApi$OffersHandler.class.getSimpleName();

	// ///////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Instantiates a new handler.
	 *
	 * @param context
	 *            the context.
	 */
	public OffersApi$OffersHandler(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new handler.
	 *
	 * @param context
	 *            the context.
	 * @param offer
	 *            the offer.
	 */
	public OffersApi$OffersHandler(Context context, Offer offer) {
		// Ties this handler to the offer being posted by passing that offer's local id to the base
		// handler, together with 0L.
		super(context, 0L, offer.getLocalId());
	}

	// ///////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void storeResponse(final ClientRequest request, final InputStreamReader inputStream,
			final Content content) throws HandlerException, IOException {
		// The log message is built only when debug logging is enabled for the CZSync tag.
		if (Log.isLoggable("CZSync", Log.DEBUG)) {
			Log.d(TAG, "request=" + request.toString());
		}
		JsonReader reader = new JsonReader(inputStream);
		try {
			Gson gson = GsonFactory.getModelsFactoryDeserializer();
			ContentProcessor.StaleRefs staleRefs = OffersApi.getStaleRefs(content);
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("offers")) {
					OffersApi.handleOffers(getContext(), content, reader, gson, getCacheEnd(), staleRefs);
				} else {
					// Keys other than offers are skipped along with their whole value, so the
					// reader stays positioned at the next key.
					reader.skipValue();
				}
			}
			reader.endObject();
			// Only a GET response triggers stale deletion. For example, with stored offers 1, 2
			// and 3 and a response that lists 1 and 3, offer 2 is deleted.
			if(request.getMethod() == ClientRequest.Method.GET) {
				ContentProcessor.deleteStaleRefs(content, Offer.class, staleRefs);
			}
		} catch (JsonParseException | SQLException e) {
			throw new HandlerException(request, "Failed to parse: " + TAG, e);
		} finally {
			// Closing the JsonReader also closes the underlying InputStreamReader, on success or
			// failure.
			reader.close();
		}
	}
}
