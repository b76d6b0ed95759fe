/*
 * Holds the keys that name both the ORMLite columns and the Gson JSON fields of CommunityUser.
 */
@file:JvmName("CommunityUserKt")

package com.evvinex.caredroid.careapp.model.community

internal const val AVATAR_TEMPLATE = "avatar_template"

internal const val SEEN_NOTIFICATION_ID = "seen_notification_id"

internal const val STAFF = "staff"

internal const val UNREAD_NOTIFICATIONS = "unread_notifications"

internal const val USERNAME = "username"

internal const val USER_SUMMARY = "user_summary"
