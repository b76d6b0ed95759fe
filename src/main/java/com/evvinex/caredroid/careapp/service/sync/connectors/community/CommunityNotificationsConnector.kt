/*
 * Syncs community notifications. The companion object acts as the connector's API: it requests all
 * notifications, writes each one through ContentProcessor, and then deletes stored notifications
 * that the response did not include. When the sync finishes, dao observers are told the content
 * changed.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.service.api.community.CommunityNotificationsApi
import com.evvinex.caredroid.careapp.service.api.community.model.CommunityNotificationsResponse
import retrofit2.Response

/**
 * The companion object is passed as the API, so every instance of this connector uses that single
 * object.
 */
class CommunityNotificationsConnector : BaseCommunityConnector<CommunityNotification, Person>(CommunityNotification::class.java, CommunityNotificationsConnector) {

    override fun onFinish(info: Person) {
        super.onFinish(info)
        // Called after the base finish logic, so the notification comes after the base class's
        // onFinish returns.
        dao.notifyContentChanges()
    }

    companion object : BaseCommunityModuleApi<CommunityNotification, Person, CommunityNotificationsResponse>() {

        override fun get(parameters: SyncParameters): Response<CommunityNotificationsResponse>? {
            return CommunityNotificationsApi.instance.notifications().execute()
        }

        override fun handleResponse(response: Response<CommunityNotificationsResponse>, parameters: SyncParameters) {
            val content = Content.get()
            // References are gathered before the loop; each returned notification then takes its
            // id out of the set.
            val staleRefs: ContentProcessor.StaleRefs = ContentProcessor.getStaleRefs(content, clazz)

            // Whatever the server no longer returns is deleted locally
            response.body()?.notifications?.forEach {
                ContentProcessor.handle(dao, it)
                // A duplicate id in the response is handled again, but its reference was already
                // removed.
                staleRefs.remove(it.id)
            }

            // If the body or its notifications list is null, nothing was removed, and the whole
            // collected set is passed for deletion.
            ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
        }

    }

}
