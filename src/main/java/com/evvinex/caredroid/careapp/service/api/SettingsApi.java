/*
 * Syncs one settings record with the server at the "settings" path. `get` sends a GET. `put` sends
 * a PUT whose body is the given `Settings` serialized to JSON. Both attach a `SettingsHandler`.
 * The handler upserts the returned settings into the local row with id "singleton". It stores the
 * Google and community API keys through `AccountServiceHelper`. Only after a GET does it update
 * the referral session cohort.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.contract.SettingsContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public class SettingsApi {

  private static final String TAG = SettingsApi.class.getSimpleName();

  public static class SettingsHandler extends BaseJsonHandler {
    private static final String TAG = SettingsApi.TAG + "$" + SettingsHandler.class.getSimpleName();

    @Override
    public void parse(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
      Log.v(TAG, "parse()");

      Reader reader = response.getReader();
      try {
        // Reads with the cache factory, while `put` serializes with the models factory serializer.
        SettingsContract.Response root = GsonFactory.getCacheFactory().fromJson(reader, SettingsContract.Response.class);
        Settings settings = root.getSettings();
        // A response without settings changes nothing locally; the `finally` still closes the
        // reader.
        if (settings == null) {
          return;
        }

        // Looks up the existing row by the fixed id "singleton".
        final Settings oldSettings = content.getBaseDao(Settings.class).queryBuilder().where().
          eq("id", "singleton").queryForFirst();

        if (oldSettings == null) {
          content.getBaseDao(Settings.class).create(settings);
        } else {
          // Copying the old local id makes `update` rewrite that row instead of leaving a second
          // copy.
          settings.setLocalId(oldSettings.getLocalId());
          content.getBaseDao(Settings.class).update(settings);
        }

        // Runs after every successful parse, for both GET and PUT.
        AccountServiceHelper.setGoogleApiKey(context, settings.getGoogleApiKey());
        AccountServiceHelper.setCommunityApiKey(context, settings.getCommunityApiKey());

        // The cohort is refreshed only on GET, not from a PUT response.
        if (request.getHttpMethod() == HttpRequest.Method.GET) {
          ReferralController.getInstance().updateSessionCohort(settings.getCohort());
        }
      } catch (Exception e) {
        throw new HandlerException(request, "Failed to parse: " + TAG, e);
      } finally {
        IOUtils.closeQuietly(reader);
      }
    }
  }

  public void get(Context context, Session session, SyncParameters request) throws Exception {
    Log.v(TAG, "get()");

    HttpRequest httpRequest = HttpRequest.Builder.newUri().session(session).method(HttpRequest.Method.GET)
      .segment("settings").build();
    httpRequest.setHandler(new SettingsHandler());
    HttpExecutor.getInstance().execute(httpRequest);
  }

  public void put(Context context, Session session, SyncParameters request, Settings object) throws Exception {
    Log.v(TAG, "put()");

    HttpRequest httpRequest = HttpRequest.Builder.newUri().session(session).method(HttpRequest.Method.PUT)
      .segment("settings").build();
    httpRequest.setHandler(new SettingsHandler());

    // The PUT body is the model's JSON from the models serializer.
    httpRequest.setContent(GsonFactory.getModelsFactorySerializer().toJson(object));
    HttpExecutor.getInstance().execute(httpRequest);
  }
}
