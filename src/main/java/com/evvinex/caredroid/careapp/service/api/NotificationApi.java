/*
 * Downloads the app's notifications and mirrors them into local storage, marking each one read or
 * unread and recording whether a push for it arrived. get() sends GET notifications with an
 * app_name parameter. NotificationsHandler stores each entry of the "notifications" array through
 * ContentProcessor, using a merge callback that keeps flags from a stored row. It then deletes
 * stored notifications absent from the reply. During a GET it also starts partial syncs for
 * persons whose unconfirmed notifications point at module items. It also registers, on the main
 * thread, a SyncEndListener that notifies observers of notification changes once syncing stops.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.controller.PushNotificationController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public final class NotificationApi {

	public static class NotificationsHandler extends BaseJsonHandler {

		/**
		 * Columns named to ContentProcessor for merging. The callback below copies these flags
		 * from the stored row onto the incoming one.
		 */
		public static final String[] MERGED_COLUMNS = new String[]{ "confirmed", "notified", "received_push" };

        public static void handleNotifications(Context context, Content content, JsonReader reader, Gson gson,
					ContentProcessor.StaleRefs staleRefs, HttpRequest request) throws IOException, SQLException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("CZSync", "Start handling notifications");
			}
			NotificationDao mNotificationDao = (NotificationDao) content.getBaseDao(Notification.class);
            //Used to create pair with person local_id and content_type of notification for partial sync
            final Set<Pair<Long, Integer>> syncs = new HashSet<>();

            // True only for GET, which gates both partial sync scheduling and the SyncEndListener
            // registration.
            boolean sync = request.mHttpMethod == HttpRequest.Method.GET;

			// Reads the singleton settings row. If it is missing, highestNotificationSeqRead stays
			// null and every notification with a seq counts as unread.
			Settings settings = content.getBaseDao(Settings.class).queryBuilder().where().eq("id", "singleton").queryForFirst();
			String highestNotificationSeqRead = null;
			if (settings != null){
				highestNotificationSeqRead = settings.getHighestNotificationSeqRead();
			}
			// The push ids are read and then cleared, so each id can set received_push in only one
			// parse.
			Set<String> notificationsReceivedToday = PushNotificationController.getInstance().getNotificationIds();
			PushNotificationController.getInstance().clearNotificationIds();

			reader.beginArray();
			while (reader.hasNext()) {
				final Notification notification = gson.fromJson(reader, Notification.class);

				Comparable seq = notification.getSeq();

				// A notification is unread only if it has a non-null seq and either no highest
				// value is stored or its seq compares greater. A seq equal to the stored highest
				// gives compareTo 0, so it counts as read.
				if(seq != null && (highestNotificationSeqRead == null || seq.compareTo(highestNotificationSeqRead) > 0)){
					notification.setIsConfirmed(false);
					notification.setIsNotified(false);
				} else {
					notification.setIsConfirmed(true);
					notification.setIsNotified(true);
				}

				notification.setReceivedPush(notificationsReceivedToday.contains(notification.getId()));

				// When the merge callback is invoked for a stored row, its confirmed and notified
				// values replace the seq-based ones just computed.
				ContentProcessor.handle(mNotificationDao, notification, new ContentProcessor.MergeCallback() {
					@Override
					public String[] columnsForMerge() {
						return MERGED_COLUMNS;
					}

					@Override
					public void merge(BaseCachedModel modelBefore, BaseCachedModel modelAfter) {
						((Notification) modelAfter).setIsConfirmed(((Notification) modelBefore).isConfirmed());
						((Notification) modelAfter).setIsNotified(((Notification) modelBefore).isNotified());
						// A stored false never clears a true that the push id set produced.
						if(((Notification) modelBefore).isReceivedPush()){
							// preserve a received push flag that is already set
							((Notification) modelAfter).setReceivedPush(((Notification) modelBefore).isReceivedPush());
						}
					}
				});

                String path = notification.getItemPath();
                // Only unconfirmed notifications with an item path trigger a partial sync.
                // Scheduling also needs a resolver for the path's uri, a parent person and a
                // content type other than -1.
                if (sync && !notification.isConfirmed() && !TextUtils.isEmpty(path)) {
                    final Uri notificationUri = ModuleCiUri.fromItemPath(path);
                    ModuleResolver moduleResolver = ModulesProvider.getInstance().getResolver(notificationUri);
                    if (moduleResolver != null) {
                        final int contentType = moduleResolver.getConfig().getContentType();
                        final BaseCachedModel parentModel = moduleResolver.getPerson(notificationUri);
                        if (parentModel != null && contentType != -1) {
                            final Pair<Long, Integer> pair = Pair.create(parentModel.getLocalId(), contentType);
                            // The set removes duplicates, so many notifications for the same
                            // person local id and content type lead to one partial sync.
                            syncs.add(pair);
                        }
                    }
                }

				staleRefs.remove(notification.getId());
			}
			reader.endArray();
            if (sync) {
                // Posted to the main-looper handler, so the bus registration happens on the main
                // thread. A new listener is created for each GET parse.
                SyncEndListener.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventProvider.BUS.register(new SyncEndListener());
                    }
                });
                if (!syncs.isEmpty()) {
                    // Each distinct pair is synced only after the whole array has been read.
                    for (Pair<Long, Integer> pair : syncs) {
                        SyncService.syncPartialForPerson(context, pair.first, pair.second);
                    }
                }
			}
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("CZSync", "End handling notifications");
			}
		}

		/**
		 * Maps the server id to the local id for every stored notification, not just one person's,
		 * selecting only the _id and id columns. A null query result yields an empty set.
		 */
		public final ContentProcessor.StaleRefs getNotificationStalesList(Content content) throws SQLException {
			ContentProcessor.StaleRefs result = new ContentProcessor.StaleRefs();
			QueryBuilder<Notification, Long> qb = content.getBaseDao(Notification.class).queryBuilder();
			qb.selectColumns("_id", "id");
			List<Notification> notifications = content.getBaseDao(Notification.class).query(qb.prepare());
			if (notifications != null) {
				for (Notification notification : notifications) {
					result.put(notification.getId(), notification.getLocalId());
				}
			}
			return result;
		}

		@Override
		public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
				throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d("CZSync", "request=" + request.toString());
			}
			final JsonReader reader = new JsonReader(response.mReader);
			try {
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();

				ContentProcessor.StaleRefs staleRefs = getNotificationStalesList(content);
				// process notifications to handle
				reader.beginObject();
				while (reader.hasNext()) {
					if (reader.nextName().equals("notifications")) {
						handleNotifications(context, content, reader, gson, staleRefs, request);
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				// process notifications to delete
				if (request.mHttpMethod == HttpRequest.Method.GET) {
					ContentProcessor.deleteStaleRefs(content, Notification.class, staleRefs);
				}
			} catch (JsonParseException e) {
				throw new HandlerException(request, "Failed to parse: NotificationsHandler", e);
			} finally {
				IOUtils.closeQuietly(reader);
			}
		}
	}

	public static class SyncEndListener {
		/**
		 * Shared handler bound to the main looper, used to register listeners on the main thread.
		 */
		public static final Handler sHandler = new Handler(Looper.getMainLooper());
		@Subscribe
		public void onSyncChanged(SyncEvent event) {
			// Events that still report syncing are ignored. The listener unregisters on the first
			// event that does not, so each instance acts once.
			if (!event.mIsSyncing) {
				EventProvider.BUS.unregister(this);
				Content.get().getSyncableDao(Notification.class, true).notifyContentChanges();
			}
		}
	}

	/**
	 * Returns nothing; the results exist only in local storage and in the partial syncs the
	 * handler starts.
	 */
	public void get(Session session) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("notifications");
        builder.mQueryParams.put("app_name", "android_medications");
        final HttpRequest request = builder.build();
		request.setHandler(new NotificationsHandler());
		HttpExecutor.getInstance().execute(request);
	}
}
