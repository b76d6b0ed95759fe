/*
 * Pairs a notification with the contact whose avatar should be drawn for it, so list rows can be
 * rendered without a database lookup per row. NotificationAvatarPostProcessor builds one per
 * loaded notification through create, which just calls the constructor, and NotificationsAdapter
 * reads both parts back in getView.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Notification;

public class ExpandedNotification {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Variables
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public final Contact mContact;
    public Notification mNotification;

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public ExpandedNotification(@NonNull Notification notification, @Nullable Contact contact) {
        mContact = contact;
        mNotification = notification;
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    public static ExpandedNotification create(@NonNull Notification notification, @Nullable Contact contact) {
        return new ExpandedNotification(notification, contact);
    }

    /**
     * Null when the notification names no avatar person or no non-deleted contact matches it; the
     * adapter then shows a module icon in place of an avatar.
     */
    @Nullable
    public Contact getContact() {
        return mContact;
    }

    @NonNull
    public Notification getNotification() {
        return mNotification;
    }

    //endregion
}
