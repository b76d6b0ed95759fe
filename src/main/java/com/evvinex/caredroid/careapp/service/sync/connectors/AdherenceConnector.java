/*
 * Runs the adherence sync for one person by chaining two sub-connectors and reporting a single
 * outcome on the event bus. The data points connector runs first and only uploads, then the events
 * connector only downloads. Both receive the same SyncParameters, person and SyncResult. A failure
 * in either is caught, so both always run, and the method reports failure through an event instead
 * of throwing.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.j256.ormlite.stmt.UpdateBuilder;

import app.util.SharedHelpers;

public class AdherenceConnector extends BaseConnector {

	public static final String[] SUPPORTED_ENTITIES = new String[] { "medications" };

	public final AdherenceEventsConnector mAdherenceEventsConnector;
	public final AdherenceDataPointsConnector mAdherenceDataPointsConnector;

	public AdherenceConnector() {
		super(true);
		mAdherenceEventsConnector = new AdherenceEventsConnector();
		mAdherenceDataPointsConnector = new AdherenceDataPointsConnector();
	}

	@Override
	public String[] supportedEntities() {
		return SUPPORTED_ENTITIES;
	}

	@Override
	public void sync(Context applicationContext, Content content, Session session, SyncParameters sp, Object context,
			SyncResult syncResult) throws Exception {
		Person person = (Person) context;
		Exception ex = null;
		String serializedArgument = null;

		// Argument slot 50 holds the serialized date range. It is read before the events connector
		// may write a default into the same SyncParameters, so the start and finish events carry
		// the caller's value or null.
		serializedArgument = sp == null ? null : sp.getArguments(50);

		// Should reset flags in adherence
		SyncParameters.Strategy strategy = sp == null ? null : sp.getStrategy();
		// Only a system-triggered full sync clears is_editing, and because the update has no where
		// clause it applies to every data point row.
		if (strategy == SyncParameters.Strategy.FULL_BY_SYSTEM) {
			UpdateBuilder<AdherenceDataPoint, Long> updater = Content.get().getBaseDao(AdherenceDataPoint.class)
					.updateBuilder();
			updater.updateColumnValue("is_editing", false);
			updater.update();
		}

		EventProvider.BUS.post(AdherenceSyncEvent.start(person.getLocalId(), serializedArgument));

		boolean dataPointsSucceeded = false;
		try {
			mAdherenceDataPointsConnector.sync(applicationContext, content, session, sp, context, syncResult);
			dataPointsSucceeded = true;
		} catch (Exception e) {
			ex = e;
		}

		boolean eventsSucceeded = false;
		try {
			mAdherenceEventsConnector.sync(applicationContext, content, session, sp, context, syncResult);
			eventsSucceeded = true;
		} catch (Exception e) {
			// Only the last exception is kept: if both parts fail, the events failure replaces the
			// data points failure as the cause of the failed event.
			ex = e;
		}

		if (dataPointsSucceeded && eventsSucceeded) {
			EventProvider.BUS.post(AdherenceSyncEvent.finish(person.getLocalId(), serializedArgument));
		} else {
			CareAppException sqlexex = new CareAppException(
					SharedHelpers.appendLocalId(person,
							SharedHelpers.newBuilderFrom("Error while syncing the adherence for the id=")), ex);
			EventProvider.BUS.post(AdherenceSyncEvent.failed(person.getLocalId(), sqlexex, serializedArgument));
		}
	}
}
