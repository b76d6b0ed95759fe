/*
 * Sealed post sync states: a sync starts, succeeds or fails, and creating a post either succeeds
 * or fails with its exception.
 */
package com.evvinex.caredroid.careapp.events.sync

/**
 * Events related to posts sync
 */
sealed class PostsSyncEvent() {
    object StartPostsSyncEvent : PostsSyncEvent()
    object SuccessPostsSyncEvent : PostsSyncEvent()
    object FailurePostsSyncEvent : PostsSyncEvent()
    object CreatePostSuccessSyncEvent : PostsSyncEvent()
    class CreatePostFailedSyncEvent(val e: Exception) : PostsSyncEvent()
}
