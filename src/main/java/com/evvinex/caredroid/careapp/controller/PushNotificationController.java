/*
 * Turns the locally stored notification rows into one system notification for the user. A single
 * controller, made by createInstance, registers with the session and settings controllers. Login
 * and enabling notifications attach a content observer to the notification DAO, while logout,
 * session invalidation and a failed database upgrade detach it. Each content change starts a
 * BuildNotificationTask on a tracker shared by the observer. The task trims the table, queries
 * pushed rows that have not yet been notified, builds a single or stacked notification in the
 * background, and then posts or cancels it under NOTIFICATION_LOADER_ID. createInstance must run
 * before getInstance.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentObserver;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.service.PushNotificationService;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsAdapter;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.picasso.RequestCreator;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controller that builds push notifications from the stored notifications
 * and shows them to the end user
 */
public class PushNotificationController implements SessionController.Callback,
        SettingsController.Callback {

    /**
     * Besides logging, TAG namespaces the preference key built just below.
     */
    public static final String TAG = PushNotificationController.class.getSimpleName();

    /**
     * The same ID keys the observer registration on the DAO and the posted system notification, so
     * each rebuild replaces the one notification in place rather than adding another.
     */
    public final static int NOTIFICATION_LOADER_ID = Authorities.createLoaderId(
            PushNotificationController.class.getSimpleName(), "notification.loader.id");

    /**
     * Name of the private SharedPreferences file that holds the notification ID set.
     */
    public static final String PUSH_NOTIFICATIONS = CareDroidAuthorities.createPrefsConst("push_notifications");
    public static final String KEY_NOTIFICATION_IDS = Authorities.createKeyConst(TAG, "notificationIds");

    /**
     * Maps a notification's icon name to a module title string resource for getNotificationInfo;
     * "share_accept" and "shared" share one title.
     */
    public final static HashMap<String, Integer> sModuleNames = new HashMap<>(10);
    static {
        sModuleNames.put("calendar", R.string.module_title_calendar);
        sModuleNames.put("contacts", R.string.module_title_contacts);
        sModuleNames.put("share_accept", R.string.module_title_sharewith);
        sModuleNames.put("shared", R.string.module_title_sharewith);
        sModuleNames.put("medications", R.string.module_title_medications);
        sModuleNames.put("medication_reminders", R.string.module_title_medication_reminders);
        sModuleNames.put("notes", R.string.module_title_notes);
        sModuleNames.put("to-dos", R.string.module_title_todos);
        sModuleNames.put("uploads", R.string.module_title_photosfiles);
        sModuleNames.put("journal", R.string.module_title_journal);
        sModuleNames.put("inbox", R.string.module_title_inbox);
        sModuleNames.put("achievement", R.string.module_title_achievements);
    }

    /**
     * Empty set used as the initial value, the reset value and the read default for the stored ID
     * set.
     */
    public static final Set<String> DEFAULT_NOTIFICATION_IDS = new HashSet<>();

    /**
     * Guards the preference reads and writes below and the check in getInstance.
     */
    public static Object sLock = new Object();
    public static PushNotificationController sInstance;

    public final Context mContext;
    public final NotificationObserver mNotificationObserver;
    public final SharedPreferences mPrefs;

    /**
     * Seeds the ID set only when its key is absent, so IDs already stored survive a new instance.
     * The observer is then registered straight away, which the constructor can only do after
     * mNotificationObserver is assigned.
     */
    public PushNotificationController(Context context) {
        mContext = context;

        mPrefs = mContext.getSharedPreferences(PUSH_NOTIFICATIONS, Context.MODE_PRIVATE);

        // Registers this object so the session and settings callbacks below receive events.
        SessionController.getInstance().mSessionCallbacks.add(this);
        SettingsController.getInstance().mSettingsCallbacks.add(this);

        SharedPreferences.Editor editor = mPrefs.edit();
        if (!isPrefExists(KEY_NOTIFICATION_IDS)) {
            editor.putStringSet(KEY_NOTIFICATION_IDS, DEFAULT_NOTIFICATION_IDS);
        }
        // apply writes to disk asynchronously, but the in-memory preferences update at once.
        editor.apply();

        // Must be assigned before setContentObserver(true), because registration passes this field
        // to the DAO.
        mNotificationObserver = new NotificationObserver(mContext);
        setContentObserver(true);
    }

    /**
     * Returns null only for a null notification. With an avatar person ID, it looks up the
     * matching contact to set the author, then takes an avatar from the contact's URL or generates
     * one from the names and the caregiver color. Any failure in that step leaves mAvatar null but
     * keeps mAuthor. Icon and module title are filled only when no avatar was set. The Picasso
     * path loads synchronously, so callers run this off the main thread, as doInBackground does.
     */
    public static NotificationInfo getNotificationInfo(Context context, Content content, Notification notification) {
        NotificationInfo notificationInfo = null;
        if (notification != null) {
            notificationInfo = new NotificationInfo();
            notificationInfo.mNotification = notification;
            if (notification.getAvatarPersonId() != null) {
                Contact contact = null;
                try {
                    QueryBuilder<Contact, Long> builder = content.getBaseDao(Contact.class)
                            .queryBuilder();
                    builder.where().eq("contact_for_person_id", notification.getAvatarPersonId());
                    contact = content.getBaseDao(Contact.class).queryForFirst(builder.prepare());
                } catch (SQLException e) {
                    // On a query failure the error is reported and contact stays null, so author
                    // and avatar are skipped.
                    CareAppException.manageException(context, TAG, "Error notifications", e, null);
                }

                if (contact != null) {
                    notificationInfo.mAuthor = contact.getBestName();
                    try {
                        String avatar = contact.getAvatarMedium();
                        Bitmap bitmap = null;
                        // An empty or missing avatar URL switches to a generated bitmap. The
                        // generated bitmap uses the caregiver color looked up by person ID.
                        if (TextUtils.isEmpty(avatar)) {
                            Content moduleContent = Content.get();
                            QueryBuilder<CareGiverSettings, Long> builder = moduleContent.getBaseDao(CareGiverSettings.class).queryBuilder();
                            builder.where().eq("person_id", contact.getContactForPersonId());
                            CareGiverSettings settings = moduleContent.getBaseDao(CareGiverSettings.class).queryForFirst(builder.prepare());

                            contact.getContactForPersonId();
                            bitmap = CareDroidPicasso.AvatarRequest.makeAvatarBitmap(context, contact.getBestName(), contact.getFullName(), settings.getColor(), false);
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.content_no_avatar);
                            }
                        } else {
                            RequestCreator localPicasso = CareDroidPicasso.with(context).load(avatar);
                            localPicasso.placeholder(R.drawable.content_no_avatar);
                            // get blocks until the image is loaded or fails.
                            bitmap = localPicasso.get();
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.content_no_avatar);
                            }
                        }

                        // Reached only when no exception occurred. The catch below leaves mAvatar
                        // null, which sends control to the module icon branch.
                        notificationInfo.mAvatar = bitmap;
                    } catch (Exception e) {
                        // don't set to default
                    }
                }
            }

            // For example, a notification with icon "notes" and no avatar gets mModuleTitle =
            // module_title_notes and mIcon from the adapter's icon map.
            if (notificationInfo.mAvatar == null) {
                String parentName = notification.getIcon();
                try {
                    notificationInfo.mIcon = NotificationsAdapter.sModuleIconResources.get(parentName);
                    notificationInfo.mModuleTitle = sModuleNames.get(parentName);
                } catch (Exception e) {
                    // The info is still returned, with the unset int fields left at 0.
                    CareDroidBugReport.report("Unable to set notification info. Icon = " + parentName +
                            ", Item Path = " + notification.getItemPath(), e);
                }
            }
        }

        return notificationInfo;
    }

    @NonNull
    public static PushNotificationController createInstance(Context context) {
        // The application context keeps the singleton from holding an activity. Later calls return
        // the first instance and ignore their context argument.
        synchronized (PushNotificationController.class) {
            if (sInstance == null) {
                sInstance = new PushNotificationController(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    @NonNull
    public static PushNotificationController getInstance() {
        // Throws until createInstance has run once.
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("PushNotification controller instance invalid");
            }
            return sInstance;
        }
    }

    /**
     * The lock makes the read, copy and write one step against the other synchronized methods
     * here, so two adds cannot drop each other's ID. Adding an ID that is already present changes
     * nothing.
     */
    public void addNotificationId(String id) {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            // Copy: the set returned by SharedPreferences must not be modified
            Set<String> ids = new HashSet<>(getNotificationIds());
            ids.add(id);
            editor.putStringSet(KEY_NOTIFICATION_IDS, ids);
            editor.apply();
        }
    }

    /**
     * Replaces the stored set with the empty default.
     */
    public void clearNotificationIds() {
        synchronized (sLock) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putStringSet(KEY_NOTIFICATION_IDS, DEFAULT_NOTIFICATION_IDS).apply();
        }
    }

    /**
     * Returns the set held by SharedPreferences itself; callers must copy it before changing it,
     * as addNotificationId does.
     */
    @NonNull
    public Set<String> getNotificationIds() {
        synchronized (sLock) {
            return mPrefs.getStringSet(KEY_NOTIFICATION_IDS, DEFAULT_NOTIFICATION_IDS);
        }
    }

    @Override
    public void onSettingsNotificationChanged(int settingId, boolean enabled) {
        // settingId is ignored, so toggling any notification setting registers or unregisters the
        // observer.
        setContentObserver(enabled);
    }

    @Override
    public void onSessionLoginFailed(CareDroidException e) {
        // Nothing to do
    }

    @Override
    public void onSessionLoginStarted() {
        // Nothing to do
    }

    @Override
    public void onSessionLoginFinished() {
        setContentObserver(true);
    }

    @Override
    public void onSessionLogoutStarted() {
        setContentObserver(false);
    }

    @Override
    public void onSessionLogoutFinished() {
        // Clears every notification posted through this manager, then stops rebuilding them.
        NotificationManagerExt.getInstance().mNotificationManager.cancelAll();

        setContentObserver(false);
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e) {
        // A failed logout clears notifications the same way as a finished one.
        NotificationManagerExt.getInstance().mNotificationManager.cancelAll();

        setContentObserver(false);
    }

    @Override
    public void onSessionInvalidated(CareDroidException e) {
        setContentObserver(false);
    }

    @Override
    public void onDatabaseUpgradeFailed(CareDroidException careDroidException) {
        setContentObserver(false);
    }

    /**
     * Registration and unregistration are both keyed by NOTIFICATION_LOADER_ID, so the unregister
     * call removes this controller's observer by that same key. The DAO is cast to NotificationDao
     * to reach those methods.
     */
    public final void setContentObserver(boolean isNotificationEnabled) {
        NotificationDao dao = (NotificationDao) Content
                .get()
                .getSyncableDao(Notification.class,
                        false);

        if (isNotificationEnabled) {
            dao.registerContentObserver(NOTIFICATION_LOADER_ID,
                    mNotificationObserver);

        } else {
            dao.unregisterContentObserver(NOTIFICATION_LOADER_ID);
        }
    }

    /**
     * An mIcon or mModuleTitle of 0 means unset, since 0 is never a valid Android resource ID;
     * buildSmallNotification tests mModuleTitle against 0.
     */
    public static class NotificationInfo {
        public String mAuthor;
        public Bitmap mAvatar;
        public int mIcon;
        public int mModuleTitle;
        public Notification mNotification;
    }

    /**
     * Every content change creates a fresh task. All tasks share this observer's tracker, content
     * and context.
     */
    public static class NotificationObserver implements ContentObserver {

        public final Content mContent;
        public final Context mContext;
        /**
         * One tracker per observer, handed to every task it starts.
         */
        public final EnhancedAsyncTask.Tracker mTaskTracker;

        public NotificationObserver(Context context) {
            mTaskTracker = new EnhancedAsyncTask.Tracker();
            mContent = Content.get();
            mContext = context;
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        public void onContentChanged(long syncId) {
            BuildNotificationTask task = new BuildNotificationTask(mTaskTracker, mContent, mContext);
            task.cancelPreviousAndExecuteParallel();
        }
    }

    /**
     * Database work and bitmap loading happen in doInBackground, and onSuccess hands the result to
     * the notification manager.
     */
    public static class BuildNotificationTask extends EnhancedAsyncTask<Void, Void, NotificationCompat.Builder> {

        public final Content mContent;
        public final Context mContext;
        public final NotificationManagerExt mNotificationManagerExt;

        public BuildNotificationTask(Tracker tracker, Content content, Context context) {
            super(tracker);
            mContent = content;
            mContext = context;
            mNotificationManagerExt = NotificationManagerExt.getInstance();
        }

        /**
         * Title precedence is the author, then the module title, then the app name. The large icon
         * is the avatar when present, otherwise the module icon resource is decoded. Returns null
         * only when getNotificationInfo does, which is when the notification is null.
         */
        public final synchronized NotificationCompat.Builder buildSmallNotification(Context context, Content content, Notification notification) {
            NotificationCompat.Builder builder = null;
            NotificationInfo notificationInfo = getNotificationInfo(context, content, notification);
            if (notificationInfo != null) {
                builder = new NotificationCompat.Builder(context, "channel_inbox_calendar_alerts");
                // Html.fromHtml renders the stored push HTML as styled text.
                builder.setContentText(Html.fromHtml(notification.getPushHtml()));
                builder.setContentIntent(contentIntent(notification));
                builder.setSmallIcon(R.drawable.ic_notification_icon);
                if (notificationInfo.mAuthor == null) {
                    if (notificationInfo.mModuleTitle == 0) {
                        builder.setContentTitle(context.getString(R.string.app_name));
                    } else {
                        builder.setContentTitle(context.getString(notificationInfo.mModuleTitle));
                    }
                } else {
                    builder.setContentTitle(notificationInfo.mAuthor);
                }
                if (notificationInfo.mAvatar == null) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            notificationInfo.mIcon));
                } else {
                    builder.setLargeIcon(notificationInfo.mAvatar);
                }
            }

            return builder;
        }

        /**
         * Returns null for a null or empty list. For three notifications, the summary is the stack
         * detail string formatted with 3, followed by three inbox lines, one per notification's
         * push HTML.
         */
        public final NotificationCompat.Builder buildStackedNotification(Context context, List<Notification> notifications) {
            NotificationCompat.Builder builder = null;
            if (notifications != null && notifications.size() > 0) {
                builder = new NotificationCompat.Builder(context, "channel_inbox_calendar_alerts");
                String stackTitle = context.getString(R.string.notification_stack_title);
                String stackDetail = context.getString(R.string.notification_stack_detail_text, notifications.size());
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(stackTitle);
                inboxStyle.setSummaryText(stackDetail);

                for (final Notification notification : notifications) {
                    inboxStyle.addLine(Html.fromHtml(notification.getPushHtml()));
                }
                builder.setSmallIcon(R.drawable.ic_notification_icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                builder.setContentTitle(stackTitle);
                builder.setContentText(stackDetail);
                builder.setStyle(inboxStyle);
                // A null notification makes the tap open the app on the notification list rather
                // than on one item.
                builder.setContentIntent(contentIntent(null));
            }
            return builder;
        }

        /**
         * Builds the tap target URI. A missing item path gives the "launch" segment with
         * notifications=true. Otherwise the item path URI gets a notificationId parameter. Both
         * forms then get source=notification, for example launch with
         * notifications=true&source=notification.
         */
        public final PendingIntent contentIntent(Notification notification) {

            Uri.Builder uriBuilder = null;

            if (notification == null || (notification != null && notification.getItemPath() == null)) {
                // No item to open: launch the app and show the notification list
                uriBuilder = ModuleCiUri.newBuilder()
                        .segment("launch")
                        .withParameter("notifications", Boolean.toString(true)).build().buildUpon();
            } else {
                uriBuilder = ModuleCiUri.fromItemPath(notification.getItemPath()).buildUpon()
                        .appendQueryParameter("notificationId", notification.getId());
            }
            uriBuilder.appendQueryParameter("source", "notification");
            Uri uri = uriBuilder.build();

            Intent intent = IntentUtils.createRestartAppIntent(mContext, LauncherActivity.class);
            intent.setData(uri);

            // Used for tracking push notifications that were viewed in LauncherActivity
            intent.putExtra(NotificationManagerExt.EXTRA_TRACK_NOTIFICATION_VIEWED, true);
            intent.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_SOURCE, "Marketing push");

            // The analytics type extra is added only when a resolver with a config exists for the
            // URI; a null type becomes "Unknown".
            ModuleResolver resolver = ModulesProvider.getInstance().getResolver(uri);
            if (resolver != null && resolver.getConfig() != null) {
                String type = resolver.getConfig().getAnalyticsType();
                if (type == null) {
                    type = "Unknown";
                }
                intent.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_TYPE, type);
            }
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 1 and an equal
            // intent, so the fresh extras are the ones delivered.
            return PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        @Nullable
        @Override
        public NotificationCompat.Builder doInBackground(Void... params) {
            NotificationCompat.Builder builder = null;
            try {
                // check the size of the inbox.
                NotificationDao notificationDao = (NotificationDao) mContent.getBaseDao(Notification.class);
                // This one builder is reused for the trim query, the main query and the
                // unconfirmed count.
                QueryBuilder<Notification, Long> builderDelete = notificationDao.queryBuilder();
                List<Notification> result = builderDelete
                        .orderBy("created_at", true).query();

                if (result != null) {
                    int size = result.size();
                    // Rows are ordered oldest first. With 130 rows, subList(0, 30) removes the 30
                    // oldest and keeps the newest 100.
                    if (size > 100) {
                        // delete overflow.
                        List<Notification> deleteList = result.subList(0,
                                size - 100);
                        notificationDao.delete(deleteList);
                    }
                }

                // so fetch only the ones that have been received AFTER the last user read notification.
                Settings settings = mContent.getBaseDao(Settings.class).queryBuilder().where()
                        .eq("id", "singleton").queryForFirst();
                String highestNotificationSeqRead = null;
                if (settings != null) {
                    // A null setting, or no settings row at all, leaves the sequence empty.
                    highestNotificationSeqRead = settings.getHighestNotificationSeqRead();
                }

                List<Notification> notificationList = null;

                // reset clears the earlier ordering before the builder is reused.
                builderDelete.reset();
                builderDelete.orderBy("created_at", true);
                Where<Notification, Long> where = builderDelete.where();
                where.gt("level", 0).and().eq("notified", false).and().eq("received_push", true);
                // With no stored read sequence, no seq filter is added and every qualifying row is
                // included.
                if (!TextUtils.isEmpty(highestNotificationSeqRead)) {
                    where.and().gt("seq", highestNotificationSeqRead);
                }
                notificationList = builderDelete.query();

                if (notificationList != null && !notificationList.isEmpty()) {
                    // Exactly one row gets the personalised small notification; two or more get
                    // the stacked summary.
                    if (notificationList.size() == 1) {
                        builder = buildSmallNotification(mContext, mContent, notificationList.get(0));
                    } else {
                        builder = buildStackedNotification(mContext, notificationList);
                    }

                    // Sound and lights only while some of these notifications are not confirmed
                    where.and().eq("confirmed", false);
                    // The confirmed filter is added to the existing conditions. For example, if
                    // three rows qualify but all are confirmed, the count is 0 and the update is
                    // posted silently.
                    if (builderDelete.countOf() > 0 && builder != null)
                        builder.setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_LIGHTS);

                    if (builder != null) {
                        // The system fires a delete intent when the user dismisses the
                        // notification; this one starts PushNotificationService with
                        // ACTION_NOTIFY.
                        Intent intent = new Intent(PushNotificationService.ACTION_NOTIFY, null, mContext, PushNotificationService.class);
                        PendingIntent pendingIntent = PendingIntent.getService(mContext, PushNotificationService.REQUEST_CODE, intent, 0);
                        builder.setDeleteIntent(pendingIntent);
                    }
                }
            } catch (Exception e) {
                // On any exception the builder is returned as far as it got. A failure before
                // building leaves it null.
                CareAppException.manageException(mContext, "BuildNotificationTask", "Error notifications", e, null);
            }
            return builder;
        }

        @Override
        public void onSuccess(@Nullable NotificationCompat.Builder result) {
            // A null result means nothing qualifies or building failed early. Cancelling by the
            // shared ID removes a notification that is no longer current.
            if (result == null) {
                mNotificationManagerExt.mNotificationManager.cancel(NOTIFICATION_LOADER_ID);
            } else {
                mNotificationManagerExt.notify(NOTIFICATION_LOADER_ID, result);
            }
        }
    }

    public final boolean isPrefExists(@NonNull String key) {
        synchronized (sLock) {
            return mPrefs.contains(key);
        }
    }
}
