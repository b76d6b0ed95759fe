/*
 * Pushes the user's account settings to the server with a PUT to the settings endpoint and stores
 * the settings that come back. SettingsHandler writes them into a single local Settings row and
 * copies the two API keys into AccountServiceHelper. Only when the request was a GET does it also
 * update the referral cohort.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.contract.SettingsContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public class UserAccountSettingsApi {

    private static final String SETTINGS = "settings";

    public void put(Session session, Settings model) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append(SETTINGS);
        HttpRequest request = builder.build();
        SettingsHandler handler = new SettingsHandler();
        request.setHandler(handler);
        Gson serializer = GsonFactory.getModelsFactorySerializer();
        // The model is serialized with GsonFactory's models serializer. SettingsHandler reads the
        // reply with a different Gson taken from getCacheFactory.
        request.mContent = serializer.toJson(model);
        // The result of execute is ignored, and the stored settings change only as a side effect
        // of SettingsHandler.parse.
        HttpExecutor.getInstance().execute(request);
    }

    public static class SettingsHandler extends BaseJsonHandler {

        @Override
        public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException,
                IOException, RemoteException, SQLException, OperationApplicationException {
            Settings settings = null;
            Reader reader = response.mReader;
            try {
                Gson gson = GsonFactory.getCacheFactory();
                SettingsContract.Response jsonResp = gson.fromJson(reader, SettingsContract.Response.class);
                settings = jsonResp.getSettings();
                // A response without settings leaves the database, the API keys and the cohort
                // untouched.
                if (settings != null) {
                    // The settings are stored in a single row
                    BaseCachedModel dbSettings = content.getBaseDao(Settings.class).queryBuilder().where().eq("id", "singleton").queryForFirst();
                    if (dbSettings == null) {
                        content.getBaseDao(Settings.class).create(settings);
                    } else {
                        // Copying the existing local id makes update target the stored row instead
                        // of adding a second one.
                        settings.setLocalId(dbSettings.getLocalId());
                        content.getBaseDao(Settings.class).update(settings);
                    }
                    AccountServiceHelper.setGoogleApiKey(context, settings.getGoogleApiKey());
                    AccountServiceHelper.setCommunityApiKey(context, settings.getCommunityApiKey());
                    // The PUT sent by this class never enters this branch. Only a GET run through
                    // this handler refreshes the cohort.
                    if (request.mHttpMethod == HttpRequest.Method.GET) {
                        ReferralController.getInstance().updateSessionCohort(settings.getCohort());
                    }
                }
            } catch (Exception e) { // NOSONAR
                // Any exception, including those from the DAO and the AccountServiceHelper calls,
                // is rewrapped in HandlerException with the request attached.
                throw new HandlerException(request, "Failed to parse: SettingsHandler", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

    }

}
