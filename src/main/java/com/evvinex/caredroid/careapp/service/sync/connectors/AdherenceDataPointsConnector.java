/*
 * Upload-only connector for one person's adherence data points. The empty getEntity means nothing
 * is downloaded, and the empty hooks post no events of their own, since AdherenceConnector posts
 * the combined ones. The base class's postEntity and putEntity are reached only through the guards
 * below, which check the entity's server id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.AdherenceDataPointsApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

public class AdherenceDataPointsConnector extends BelovedModuleConnector<AdherenceDataPoint> {

	public AdherenceDataPointsConnector() {
		super(AdherenceDataPointsConnector.class.getName(),
				new AdherenceDataPointsApi(), "person_local_id", false);
	}

	@Override
	public void onStart(Person context) {
	}

	@Override
	public void onFinish(Person context) {
	}

	@Override
	public void onFailed(Person context, Exception e) {
	}

	@Override
	public void broadcastPostException(Context applicationContext, Content content, Exception ex, AdherenceDataPoint entity)
			throws Exception {
	}

	@Override
	public void broadcastPutException(Context applicationContext, Content content, Exception ex, AdherenceDataPoint entity)
			throws Exception {
	}

	@Override
	public void getEntity(Context applicationContext, Content content, Session session, SyncParameters sp, Person context)
			throws Exception {
	}

	@Override
	public void postEntity(Context applicationContext, Content content, Session session, SyncParameters sp,
			Person person, AdherenceDataPoint adherence) throws Exception {

		// Creation is sent only for rows without a server id, with null and empty treated alike,
		// so a row that already exists remotely is never created twice.
		if (TextUtils.isEmpty(adherence.getId())) {
			super.postEntity(applicationContext, content, session, sp, person, adherence);
		}
	}

	@Override
	public void putEntity(Context applicationContext, Content content, Session session, SyncParameters sp,
			Person person, AdherenceDataPoint adherence) throws Exception {

		// This is the reverse guard: an update needs the server id, so rows not yet created are
		// skipped here and left to postEntity.
		if (!TextUtils.isEmpty(adherence.getId())) {
			super.putEntity(applicationContext, content, session, sp, person, adherence);
		}
	}
}
