/*
 * Caps how many recent trackers the presenter's card lists at three.
 */
@file:JvmName("RecentTrackerCardPresenterKt")

package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

const val MOST_RECENT_TRACKERS_LIST_COUNT = 3
