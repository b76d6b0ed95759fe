/*
 * Holds the footer's view type, hashed from a random UUID each time the class loads.
 */
@file:JvmName("TrackerViewerListFooterItemKt")

package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import java.util.UUID

@JvmField
val TYPE_ID = UUID.randomUUID().toString().hashCode()
