/*
 * Fills notification list rows from a cursor, and supplies the loaders and the query description
 * that produce that cursor. Both loaders query the notifications content URI with the same
 * projection, newest first; one keeps only unconfirmed rows. bindView shows either the contact
 * avatar or a module icon looked up by the row's icon value, then colours the row by its confirmed
 * flag. NotificationsQuery fixes the column order: each COLUMN_ constant is the position of its
 * name in PROJECTION, and restore rebuilds a Notification from a row in that order.
 * notifyNotificationsChanges lets loaders that watch that URI reload, as MarkNotificationReadTask
 * does after updating rows.
 */
package com.evvinex.caredroid.careapp.ui.notifications;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import androidx.loader.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.IntExt;

import java.util.HashMap;

public class NotificationsAdapter extends BaseCursorAdapter {

    /**
     * Maps a row's icon value to a drawable; medications and medication_reminders share one
     * drawable. An icon value that is not listed here gets no image set in bindView.
     */
    public static final HashMap<String, Integer> sModuleIconResources = new HashMap<>();

    static {
        sModuleIconResources.put("calendar", R.drawable.ic_notification_calendar);
        sModuleIconResources.put("contacts", R.drawable.ic_notification_contacts);
        sModuleIconResources.put("share_accept", R.drawable.ic_notification_helper_accept);
        sModuleIconResources.put("shared", R.drawable.ic_notification_helpers);
        sModuleIconResources.put("medications", R.drawable.ic_notification_medications);
        sModuleIconResources.put("medication_reminders", R.drawable.ic_notification_medications);
        sModuleIconResources.put("notes", R.drawable.ic_notification_note);
        sModuleIconResources.put("to-dos", R.drawable.ic_notification_todo);
        sModuleIconResources.put("uploads", R.drawable.ic_notification_upload);
        sModuleIconResources.put("journal", R.drawable.ic_notification_journal);
        sModuleIconResources.put("inbox", R.drawable.ic_notification_inboxmessage);
    }

    /**
     * These colours are filled in from resources by ButterKnife.bind in the constructor.
     */
    @BindColor(R.color.cz_notification_body_text_read)
    int                  mReadNotificationBodyTextColor;

    @BindColor(R.color.cz_notification_body_text_unread)
    int                  mUnreadNotificationBodyTextColor;

    @BindColor(R.color.cz_notification_background_unread)
    int                  mUnreadNotificationBackgroundColor;

    @BindColor(R.color.cz_notification_background_read)
    int                  mReadNotificationBackgroundColor;

    public static Loader createNotificationsLoader(final Context context) {
        return new ProviderSessionCursorLoader(context, ContentContract.Notifications.buildUri(), NotificationsQuery.PROJECTION, null, null, "notifications.created_at DESC");
    }

    public static Loader createNewNotificationsLoader(final Context context) {
        // SELECTION_NOT_CONFIRMED keeps only rows whose confirmed column is 0, so this loader
        // lists only unread notifications.
        return new ProviderSessionCursorLoader(context, ContentContract.Notifications.buildUri(), NotificationsQuery.PROJECTION, NotificationsQuery.SELECTION_NOT_CONFIRMED, null, "notifications.created_at DESC");
    }

    public static void notifyNotificationsChanges(final Context context) {
        // Passing a null observer notifies every observer registered on the notifications URI,
        // including loaders created by the two methods above.
        context.getContentResolver().notifyChange(ContentContract.Notifications.buildUri(), null);
    }

    public NotificationsAdapter(final Activity activity) {
        super(activity);
        // The activity supplies the resources for the @BindColor fields; this adapter binds no
        // views.
        ButterKnife.bind(this, activity);
    }

    public static boolean isTappable(final String icon) {
        // For example, null or empty gives false, shared gives false, and calendar gives true.
        return !TextUtils.isEmpty(icon) && !icon.equals("shared");
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return getInflater().inflate(R.layout.list_item_notification, null);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final AvatarCircleView notificationAvatar = (AvatarCircleView) view.findViewById(R.id.list_item_notification_avatar);
        final ImageView notificationIcon = (ImageView) view.findViewById(R.id.list_item_notification_icon);
        final TextView notificationText = (TextView) view.findViewById(R.id.list_item_notification_text);
        final TextView notificationDate = (TextView) view.findViewById(R.id.list_item_notification_date);
        final ImageView notificationClockImg = (ImageView) view.findViewById(R.id.list_item_notification_clock_img);
        final View notificationIsUnreadIndicator = view.findViewById(R.id.list_item_notification_is_unread_indicator);

        // Columns are read by fixed index, so the cursor must come from a query that uses
        // NotificationsQuery.PROJECTION in its exact order.
        boolean isConfirmed = IntExt.toBoolean(cursor.getInt(NotificationsQuery.COLUMN_NOTIFICATION_CONFIRMED));
        String notificationCreatedAt = cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_CREATED_AT);
        String notificationIconPath = cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_ICON);
        String avatarPath = cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_CONTACT_AVATAR_MEDIUM);

        notificationDate.setText(Formatter.CZFormatter.getInstance().formatDateTime(notificationCreatedAt));
        notificationText.setText(Html.fromHtml(cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_HTML)));
        final String moduleAction = notificationIconPath;
        // An avatar takes priority: when avatar_medium is present, the icon is hidden whatever its
        // value.
        if (TextUtils.isEmpty(avatarPath)) {
            // An empty icon value shows ic_no_res. A non-empty value with no entry in
            // sModuleIconResources leaves the image view's current image as it is.
            if (!TextUtils.isEmpty(moduleAction)) {
                final Integer resourceId = sModuleIconResources.get(moduleAction);
                if (resourceId != null) {
                    notificationIcon.setImageResource(resourceId);
                }
            } else {
                notificationIcon.setImageResource(R.drawable.ic_no_res);
            }
            notificationAvatar.setVisibility(View.GONE);
            notificationIcon.setVisibility(View.VISIBLE);
        } else {
            notificationAvatar.load(avatarPath, cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_AVATAR_PERSON_ID));
            notificationAvatar.setVisibility(View.VISIBLE);
            notificationIcon.setVisibility(View.GONE);
        }

        // Read rows use the muted colour on the text and the icon, plus the read background. The
        // unread indicator is made INVISIBLE, so it still keeps its space in the layout.
        if (isConfirmed) {
            notificationIcon.setColorFilter(this.mReadNotificationBodyTextColor);
            view.setBackgroundColor(this.mReadNotificationBackgroundColor);
            notificationText.setTextColor(this.mReadNotificationBodyTextColor);
            notificationIsUnreadIndicator.setVisibility(View.INVISIBLE);
        } else {
            notificationIcon.setColorFilter(android.R.color.transparent);
            view.setBackgroundColor(this.mUnreadNotificationBackgroundColor);
            notificationText.setTextColor(this.mUnreadNotificationBodyTextColor);
            notificationIsUnreadIndicator.setVisibility(View.VISIBLE);
        }
        notificationClockImg.setColorFilter(android.R.color.transparent);
    }

    public static final class NotificationsQuery {

        /**
         * Each index is the position of its column in PROJECTION: seq is the seventh name, so its
         * index is 6, and avatar_medium is the thirteenth, so its index is 12. Reordering
         * PROJECTION means changing these values too.
         */
        public static final int    COLUMN_NOTIFICATION_SEQ                        = 6;
        public static final int    COLUMN_NOTIFICATION_LEVEL                      = 9;
        public static final int    COLUMN_NOTIFICATION_LOCAL_ID                   = 0;
        public static final int    COLUMN_NOTIFICATION_ITEM_PATH                  = 5;
        public static final int    COLUMN_NOTIFICATION_ICON                       = 4;
        public static final int    COLUMN_NOTIFICATION_HTML                       = 3;
        public static final int    COLUMN_NOTIFICATION_CREATED_AT                 = 2;
        public static final int    COLUMN_NOTIFICATION_AVATAR_PERSON_ID           = 1;
        public static final int    COLUMN_NOTIFICATION_NOTIFIED                   = 7;
        public static final int    COLUMN_NOTIFICATION_CONFIRMED                  = 8;
        public static final int    COLUMN_NOTIFICATION_CONTACT_AVATAR_MEDIUM      = 12;
        public static final int    COLUMN_NOTIFICATION_PUSH_HTML                  = 10;
        public static final int    COLUMN_NOTIFICATION_PUSH_TEXT                  = 11;

        public static final String SELECTION_NOT_CONFIRMED                        = "confirmed=0";

        /**
         * The avatar column is qualified with notifications_contact, so the query behind the
         * notifications URI must make that table's avatar_medium available.
         */
        public static final String[] PROJECTION                                   =
        { "_id",
                "avatar_person_id",
                "created_at",
                "html",
                "icon",
                "item_path",
                "seq",
                "notified",
                "confirmed",
                "level",
                "push_html",
                "push_text",
                "notifications_contact.avatar_medium" };

        /**
         * Restore a {@link Notification} from a {@link Cursor}
         * 
         * @param cursor the cursor positioned on the notification row
         * @return the restored notification
         */
        public static Notification restore(final Cursor cursor) {
            // Arguments follow the order that Notification.create takes: person id, created_at,
            // html, icon, item_path, seq, level, push_html and push_text. Level is read as an int;
            // the others are read as strings.
            final Notification notification = Notification.create(cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_AVATAR_PERSON_ID),
                    cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_CREATED_AT),
                    cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_HTML),
                    cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_ICON),
                    cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_ITEM_PATH),
                    cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_SEQ),
                    cursor.getInt(NotificationsQuery.COLUMN_NOTIFICATION_LEVEL),
                    cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_PUSH_HTML),
                    cursor.getString(NotificationsQuery.COLUMN_NOTIFICATION_PUSH_TEXT));
            // The notified and confirmed flags are not create arguments and are set on the created
            // object afterwards.
            notification.setIsNotified(IntExt.toBoolean(cursor.getInt(NotificationsQuery.COLUMN_NOTIFICATION_NOTIFIED)));
            notification.setIsConfirmed(IntExt.toBoolean(cursor.getInt(NotificationsQuery.COLUMN_NOTIFICATION_CONFIRMED)));
            return notification;
        }
    }
}
