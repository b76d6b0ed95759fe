/*
 * Feeds the notification center list. Two prepared queries select visible, non-deleted
 * notifications newest first, one limited to unconfirmed ones. The fragment's loader hands the raw
 * rows to NotificationAvatarPostProcessor, which attaches each notification's contact, and getView
 * turns each ExpandedNotification into a row showing either the contact's avatar or a module icon,
 * the HTML body, the creation time and an unread dot. isTappable is shared with the fragment,
 * which uses it to decide from the icon name whether a tap opens an item.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsAdapter extends BaseArrayAdapter<ExpandedNotification> {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Nested
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class AdapterResult extends ArrayList<ExpandedNotification> {}

    /**
     * Runs after the loader's query and replaces the raw list with an AdapterResult of
     * ExpandedNotification, which the fragment later casts back to List<ExpandedNotification>.
     */
    public static class NotificationAvatarPostProcessor implements LoaderResult.PostLoaderProcessor<List<Notification>> {

        /**
         * Returns the first contact, if any, that stands for the given person and is not deleted.
         * A SQLException is rethrown unchecked, so one failed lookup ends the whole
         * post-processing pass instead of yielding a partial list.
         */
        private Contact getContactForPersonId(@NonNull String personId) {
            try {
                return Content.get()
                    .getBaseDao(Contact.class).queryBuilder().where()
                    .eq("contact_for_person_id", personId).and()
                    .eq("is_deleted", false)
                    .queryForFirst();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        @NonNull
        @Override
        public Object postQueryProcessor(@NonNull LoaderResult<List<Notification>> result) {
            final List<Notification> raw = result.mRaw;
            final AdapterResult notifications = new AdapterResult();

            for (Notification notification : raw) {
                final Contact contact;
                // Notifications without an avatar person id skip the query and get a null contact;
                // each of the others costs one query, so 50 avatar notifications run 50 lookups.
                if (TextUtils.isEmpty(notification.getAvatarPersonId())) {
                    contact = null;
                } else {
                    contact = getContactForPersonId(notification.getAvatarPersonId());
                }
                notifications.add(ExpandedNotification.create(notification, contact));
            }
            return notifications;
        }
    }

    /**
     * Holds one row's views; the constructor fills them through ButterKnife.bind, which relies on
     * the generated binding class for this holder.
     */
    public static class ViewHolder {

        ////////////////////////////////////////////////////////////////////////////////////////////
        //region Variables
        ////////////////////////////////////////////////////////////////////////////////////////////

        @BindView(R.id.list_item_notification_avatar)
        public AvatarCircleView mAvatar;

        @BindView(R.id.list_item_notification_icon)
        public ImageView mIcon;

        @BindView(R.id.list_item_notification_text)
        public TextView mBody;

        @BindView(R.id.list_item_notification_date)
        public TextView mTimeStamp;

        @BindView(R.id.list_item_notification_clock_img)
        public ImageView mClockIcon;

        @BindView(R.id.list_item_notification_is_unread_indicator)
        public View mUnreadIndicator;

        //endregion

        ////////////////////////////////////////////////////////////////////////////////////////////
        //region Constructors
        ////////////////////////////////////////////////////////////////////////////////////////////

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        //endregion
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Statics
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // The icon values present in notifications are based on module names,
    // so a static mapping is needed to get the local resource id.
    public static final HashMap<String, Integer> sModuleIconResources = new HashMap<>();

    static {
        // Keys are the icon names carried in notifications; "share_accept" and "shared" map to the
        // same drawable.
        sModuleIconResources.put("calendar", R.drawable.icon_calendar);
        sModuleIconResources.put("contacts", R.drawable.icon_contacts);
        sModuleIconResources.put("share_accept", R.drawable.icon_user_add);
        sModuleIconResources.put("shared", R.drawable.icon_user_add);
        sModuleIconResources.put("medications", R.drawable.icon_nav_medication);
        sModuleIconResources.put("medication_reminders", R.drawable.icon_reminder);
        sModuleIconResources.put("notes", R.drawable.icon_notes);
        sModuleIconResources.put("to-dos", R.drawable.icon_todo);
        sModuleIconResources.put("uploads", R.drawable.icon_add_photo);
        sModuleIconResources.put("journal", R.drawable.icon_journal);
        sModuleIconResources.put("inbox", R.drawable.icon_email);
        sModuleIconResources.put("achievement", R.drawable.icon_trophy);
    }

    /**
     * Null or empty icons and "shared" are not tappable: "calendar" gives true, while "shared" and
     * "" give false.
     */
    public static boolean isTappable(@Nullable String icon) {
        return !TextUtils.isEmpty(icon) && !icon.equals("shared");
    }

    /**
     * Newest first by created_at, excluding deleted rows and rows not meant for the list; a
     * SQLException is wrapped unchecked so callers need no checked handling.
     */
    @NonNull
    public static PreparedQuery<Notification> prepareQuery() {
        try {
            return Content.get().getBaseDao(Notification.class)
                .queryBuilder()
                .orderBy("created_at", false)
                .where().eq("is_deleted", false).and()
                .eq("show_in_list", true)
                .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same filter and order as prepareQuery plus confirmed = false, so it yields only the unread
     * entries.
     */
    @NonNull
    public static PreparedQuery<Notification> prepareUnconfirmedQuery() {
        try {
            return Content.get().getBaseDao(Notification.class)
                .queryBuilder()
                .orderBy("created_at", false)
                .where().eq("confirmed", false).and()
                .eq("is_deleted", false).and()
                .eq("show_in_list", true)
                .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Variables
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public int mIconColorFilter;

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public NotificationsAdapter(@NonNull Activity activity) {
        super(activity);
        // Resolved once here so each getView call can tint icons without a resource lookup.
        mIconColorFilter = ContextCompat.getColor(activity, R.color.colorPrimary);
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Overrides
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View getView(@Nullable ExpandedNotification item, @Nullable View view, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows carry their ViewHolder in the list_item_holder tag; new rows are inflated
        // and tagged once, so view binding runs only on inflation.
        if (view != null) {
            holder = (ViewHolder) view.getTag(R.id.list_item_holder);
        } else {
            view = inflate(R.layout.list_item_notification);
            holder = new ViewHolder(view);

            view.setTag(R.id.list_item_holder, holder);
        }

        final Notification notification = item.getNotification();
        String avatarUri = null;
        if (item.getContact() != null) {
            // Only a contact supplies an avatar URI; without one, or with an empty one, the branch
            // below draws an icon.
            avatarUri = item.getContact().getAvatarMedium();
        }

        final Formatter.CZFormatter localized = Formatter.CZFormatter.getInstance();
        holder.mTimeStamp.setText(localized.formatDateTime(notification.getCreatedAt()));
        // The body is stored as HTML and is rendered with its markup applied rather than shown as
        // raw tags.
        holder.mBody.setText(Html.fromHtml(notification.getHtml()));

        if (TextUtils.isEmpty(avatarUri)) {
            // If the notification does not have an avatar, then try to
            // render an icon instead
            if (!TextUtils.isEmpty(notification.getIcon())) {
                // An icon name absent from the map sets no image, while a notification with no
                // icon name gets the ic_no_res drawable.
                Integer id = sModuleIconResources.get(notification.getIcon());
                if (id != null) {
                    holder.mIcon.setImageResource(id);
                }
            } else {
                holder.mIcon.setImageResource(R.drawable.ic_no_res);
            }

            // Avatar and icon share one slot, so exactly one of them is visible on every row,
            // recycled rows included.
            holder.mAvatar.setVisibility(View.GONE);
            holder.mIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mAvatar.load(avatarUri, notification.getAvatarPersonId());
            holder.mAvatar.setVisibility(View.VISIBLE);
            holder.mIcon.setVisibility(View.GONE);
        }

        holder.mIcon.setColorFilter(mIconColorFilter);
        // INVISIBLE rather than GONE keeps the dot's space, so confirmed and unread rows stay
        // aligned.
        holder.mUnreadIndicator.setVisibility(notification.isConfirmed() ? View.INVISIBLE : View.VISIBLE);
        holder.mClockIcon.setColorFilter(android.R.color.transparent);

        return view;
    }

    //endregion
}
