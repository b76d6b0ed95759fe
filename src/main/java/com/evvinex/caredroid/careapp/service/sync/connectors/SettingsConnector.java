/*
 * Synchronises the account-wide settings singleton in three stages. Each stage has its own try, so
 * an Exception in one does not stop the next. The stages push a dirty local settings row, then on
 * a full strategy push the device time zone when it differs from the one stored in Metadata, and
 * then GET the settings with SettingsHandler. CareDroidException failures post a failed event. A
 * start event is posted before the stages and a finish event after them.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.UserAccountSettingsSyncEvent;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.service.api.UserAccountSettingsApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.TimeZone;

public class SettingsConnector extends BaseConnector {

    /**
     * The entity names returned by supportedEntities.
     */
    public static final String[] SUPPORTED_ENTITIES = {"medications", "setting"};

    /**
     * A single API client is shared by the dirty-settings push and updateTimeZone.
     */
    public UserAccountSettingsApi mApi = new UserAccountSettingsApi();

    public SettingsConnector() {
        super(true);
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    public void sync(Context context, Content content, Session session, SyncParameters parameters, Object extra, SyncResult syncResult) throws Exception {
        EventProvider.BUS.post(UserAccountSettingsSyncEvent.start());

        // Declared outside the try so the catch can record a rest status on it; it stays null if
        // the query failed or found no row.
        Settings settings = null;
        try {
            final SettingsDao dao = (SettingsDao) content.getBaseDao(Settings.class);
            settings = OrmLiteUtils.query(dao, "id", "singleton");
            // Only a stored singleton flagged dirty is sent; a missing row is skipped.
            if (settings != null && settings.isDirty()) {
                mApi.put(session, settings);
            }
        } catch (Exception exception) {
            if (exception instanceof ServerException) {
                // A rest status is recorded only for server errors; other failures are just
                // reported and logged.
                ContentProcessor.updateRestStatus(content, Settings.class, settings, exception, 1);
            }
            if (exception instanceof CareDroidException) {
                EventProvider.BUS.post(UserAccountSettingsSyncEvent.failed((CareDroidException) exception));
            }

            BaseModuleConnector.Companion.debugSyncException(exception);
        }

        try {
        // The time zone is compared only on a full sync strategy.
        if (parameters.getStrategy().isFull()) {
            // SettingsUtils.updateTimeZone runs before the default zone id is read and compared.
            SettingsUtils.updateTimeZone();
            final String timeZoneId = TimeZone.getDefault().getID();
            final QueryBuilder<Metadata, Long> query = content.getBaseDao(Metadata.class).queryBuilder();
            final Where<Metadata, Long> where = query.where();
            where.eq("type", "timezone");
            Metadata timezone = content.getBaseDao(Metadata.class).queryForFirst(query.prepare());
            // No row, a null value or a differing value each push the zone; only an equal stored
            // value skips it. For example, stored "Europe/Paris" with device "America/New_York"
            // pushes the new id.
            if (timezone == null) {
                updateTimeZone(context, content, session, parameters, timeZoneId, timezone);
            } else {
                if (timezone.getValue() == null) {
                    updateTimeZone(context, content, session, parameters, timeZoneId, timezone);
                } else if (!timeZoneId.equals(timezone.getValue())) {
                    updateTimeZone(context, content, session, parameters, timeZoneId, timezone);
                }
            }
        }
        } catch (Exception exception) {
            if (exception instanceof CareDroidException) {
                EventProvider.BUS.post(UserAccountSettingsSyncEvent.failed((CareDroidException) exception));
            }

            BaseModuleConnector.Companion.debugSyncException(exception);
        }

        try {
            // Fetch the account settings; the handler stores the response.
            HttpRequest.Builder builder = HttpRequest.Builder.newUri();
            builder.mSession = session;
            builder.mMethod = HttpRequest.Method.GET;
            builder.append("settings");
            HttpRequest request = builder.build();
            request.setHandler(new UserAccountSettingsApi.SettingsHandler());
            // Failures of this GET post a failed event for CareDroidException but, unlike the
            // earlier stages, are not passed to debugSyncException.
            HttpExecutor.getInstance().execute(request);
        } catch (Exception exception) {
            if (exception instanceof CareDroidException) {
                EventProvider.BUS.post(UserAccountSettingsSyncEvent.failed((CareDroidException) exception));
            }
        }

        EventProvider.BUS.post(UserAccountSettingsSyncEvent.finish());
    }

    /**
     * Creates the metadata row if it is missing, sends only the time zone in a new Settings object,
     * then saves the zone locally once the put succeeds.
     */
    public final void updateTimeZone(Context context, Content content, Session session, SyncParameters parameters, String id, Metadata timezone) throws Exception {
        // A missing row is created here so createOrUpdate inserts it.
        if (timezone == null) {
            timezone = Metadata.create();
        }

        timezone.setType("timezone");
        timezone.setValue(id);

        // Only the time zone is set on the new Settings object that is sent.
        final Settings forUpdate = Settings.create();
        forUpdate.setTimeZone(id);
        mApi.put(session, forUpdate);
        // Saved only after the put succeeds, so a failed put leaves the old value and the next
        // full sync tries again.
        content.getBaseDao(Metadata.class).createOrUpdate(timezone);
    }


}
