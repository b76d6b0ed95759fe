/*
 * Gson-mapped group of tracks: JSON key "category" fills title, "tracks" fills tracks.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import com.google.gson.annotations.SerializedName

class NotificationCategory(@SerializedName("category") var title: String = "", @SerializedName("tracks") var tracks: List<NotificationTrack>)
