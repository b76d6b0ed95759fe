/*
 * Holds the keys that serve as both ORMLite column names and Gson field names for
 * CommunityNotification.
 */
@file:JvmName("CommunityNotificationKt")

package com.evvinex.caredroid.careapp.model.community

internal const val CREATED_AT = "created_at"

internal const val MOBILE_HTML = "mobile_html"

internal const val NOTIFICATION_TYPE = "notification_type"

internal const val POST_NUMBER = "post_number"

internal const val READ = "read"

internal const val TOPIC_ID = "topic_id"
