/*
 * Sealed topic sync states: a sync starts, succeeds or fails, and creating a topic either succeeds
 * or fails with its exception.
 */
package com.evvinex.caredroid.careapp.events.sync

sealed class TopicsSyncEvent() {
    object StartTopicSyncEvent : TopicsSyncEvent()
    object SuccessTopicSyncEvent : TopicsSyncEvent()
    object FailureTopicSyncEvent : TopicsSyncEvent()
    object CreateTopicSuccessSyncEvent : TopicsSyncEvent()
    class CreateTopicFailedSyncEvent(val e: Exception) : TopicsSyncEvent()
}
