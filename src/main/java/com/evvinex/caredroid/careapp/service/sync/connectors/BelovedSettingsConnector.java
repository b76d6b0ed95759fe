/*
 * Syncs one person's settings through the beloved module base class and reports progress on the
 * event bus with that person's local id. Failures when creating settings on the server are
 * ignored. A not-found failure on an update posts a notice, built from a string resource, that the
 * local changes were discarded.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSettingsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.BelovedsSettingsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import app.util.SharedHelpers;

public class BelovedSettingsConnector extends BelovedModuleConnector<Settings> {

	public BelovedSettingsConnector() {
		super(BelovedSettingsConnector.class.getSimpleName(), new BelovedsSettingsApi(), "person_local_id", true);
	}

	@Override
	public void onStart(Person person) {
		EventProvider.BUS.post(BelovedsSettingsSyncEvent.start(person.getLocalId()));
	}

	@Override
	public void onFinish(Person person) {
		EventProvider.BUS.post(BelovedsSettingsSyncEvent.finish(person.getLocalId()));
	}

	@Override
	public void onFailed(Person person, Exception e) {
		// The failure event wraps the cause in a CareAppException whose message ends with the
		// person's local id.
		EventProvider.BUS.post(BelovedsSettingsSyncEvent.failed(person.getLocalId(), new CareAppException(
				SharedHelpers.appendLocalId(person,
						SharedHelpers.newBuilderFrom("Error while loading the settings for the id=")), e)));
	}

	@Override
	public void broadcastPostException(Context applicationContext, Content content, Exception ex, Settings entity)
			throws Exception {

	}

	@Override
	public void broadcastPutException(Context applicationContext, Content content, Exception ex, Settings entity)
			throws Exception {

		// Only a NotFoundException triggers the notice; any other server or non-server error is
		// ignored here.
		if (ex instanceof ServerException) {
			ServerException cozyEx = (ServerException) ex;
			if (cozyEx instanceof NotFoundException) {
				SharedHelpers.postEntityGone(applicationContext.getString(R.string.module_settings_sync_modification_discards),
						EventProvider.BUS);
			}
		}
	}

}
