/*
 * Fetches options.json from the domain given by SettingsController and stores the parsed Options
 * as JSON in the Metadata row of type "options". The handler can also push the options to
 * OptionsController. It keeps the parsed object in mOptions, so the static get can return it after
 * the executor runs, while the instance get returns the executor's LinkedItems. When a stored copy
 * exists, its onboarding flow option replaces the one from the server.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.UserModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public class OptionsApi extends UserModuleApi {

	public static class OptionsHandler extends BaseJsonHandler {

		/**
		 * Defaults to true. When false, parse only writes the metadata row.
		 */
		public final boolean mUpdateOptionsPrefs;
		/**
		 * Filled during parse. It stays null until the executor has run parse.
		 */
		public Options mOptions;

		public OptionsHandler() {
			mUpdateOptionsPrefs = true;
		}

		public OptionsHandler(boolean updateOptionsPrefs) {
			mUpdateOptionsPrefs = updateOptionsPrefs;
		}

		@Override
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
				throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("OptionsHandler", "request=" + request.toString());
			}
			Reader reader = response.mReader;
			try {
				Gson gson = GsonFactory.getModelsFactoryDeserializer();
				mOptions = gson.fromJson(reader, Options.class);

				// save metadata
				MetadataDao metadataDao = (MetadataDao) content.getBaseDao(Metadata.class);
				QueryBuilder<Metadata, Long> qb = metadataDao.queryBuilder();
				qb.where().eq("type", "options");
				// Takes the first metadata row whose type is "options".
				Metadata metadata = content.getBaseDao(Metadata.class).queryForFirst(qb.prepare());
				if (metadata == null) {
					// With no stored row, the server's options are saved unchanged, onboarding
					// option included.
					metadata = Metadata.create("options");
				} else {
					// keep the stored onboarding flow option
					Options oldOptions = gson.fromJson(metadata.getValue(), Options.class);
					// The copy happens only when both objects and their android sections exist and
					// the stored option is non-null, so a stored null never wipes the server
					// value.
					if ( itemsNotNull(oldOptions, mOptions)) {
						mOptions.mAndroid.mOnboardingFlowOption = oldOptions.mAndroid.mOnboardingFlowOption;
					}
				}
				// The merged object is serialized back to JSON. createOrUpdate then writes either
				// the new row or the existing one.
				metadata.setValue(gson.toJson(mOptions));
				metadataDao.createOrUpdate(metadata);

				if (mUpdateOptionsPrefs) {
					OptionsController.getInstance().update(mOptions);
				}
			} catch (JsonParseException e) {
				throw new HandlerException(request, "Failed to parse: OptionsHandler", e);
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}

		private boolean itemsNotNull(final Options old, final Options _new) {
			return old != null
				&& old.mAndroid != null
				&& _new != null
				&& _new.mAndroid != null
				&& old.mAndroid.mOnboardingFlowOption != null;
		}
	}

    /**
     * Throws ClassCastException if person is not a Person. A null person is allowed, because the
     * typed get accepts null.
     */
    @Override
    public LinkedItems get(Context context, Session session, SyncParameters parameters, BaseModel person) throws Exception {
        return get(session, (Person) person);
    }

	/**
	 * Returns the options parsed by this call's own handler, or null if the executor never ran
	 * parse.
	 */
	public static Options get(Session session, Person person, boolean updateOptionsPrefs)
			throws Exception {
		HttpRequest.Builder builder = new HttpRequest.Builder(SettingsController.getInstance().getCzDomain());
		builder.mSkipEtag = true;
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("options.json");
		HttpRequest request = builder.build();
		OptionsHandler handler = new OptionsHandler(updateOptionsPrefs);
		request.setHandler(handler);
        // A null person leaves mPersonId null.
        request.mPersonId = person != null ? person.getId() : null;
		HttpExecutor.getInstance().execute(request);
		return handler.mOptions;
	}

	/**
	 * Sends the same request as the static get, but with a handler that always updates
	 * OptionsController. It returns the executor's LinkedItems instead of the options.
	 */
	public LinkedItems get(Session session, Person person) throws Exception {
		HttpRequest.Builder builder = new HttpRequest.Builder(SettingsController.getInstance().getCzDomain());
		builder.mSkipEtag = true;
		builder.mSession = session;
		builder.mMethod = HttpRequest.Method.GET;
		builder.append("options.json");
		HttpRequest request = builder.build();
		request.setHandler(new OptionsHandler());
        request.mPersonId = person != null ? person.getId() : null;
        return HttpExecutor.getInstance().execute(request);
	}
}
