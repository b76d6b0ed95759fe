/*
 * Syncs the signed-in community user. The companion object is the connector's API: it fetches the
 * current session's user, stores that user through ContentProcessor, and deletes the other stored
 * users. Once the sync finishes, dao observers are notified.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.service.api.community.CommunityUserApi
import com.evvinex.caredroid.careapp.service.api.community.model.CurrentSessionResponse
import retrofit2.Response

/**
 * The companion object serves as the API, shared by all instances of this connector.
 */
class CommunityUserConnector : BaseCommunityConnector<CommunityUser, Person>(CommunityUser::class.java, CommunityUserConnector) {

    override fun onFinish(info: Person) {
        super.onFinish(info)
        // Issued only after the base class's onFinish has run.
        dao.notifyContentChanges()
    }

    companion object : BaseCommunityModuleApi<CommunityUser, Person, CurrentSessionResponse>() {

        override fun get(parameters: SyncParameters): Response<CurrentSessionResponse>? {
            return CommunityUserApi.instance.currentUser().execute()
        }

        override fun handleResponse(response: Response<CurrentSessionResponse>, parameters: SyncParameters) {
            val content = Content.get()
            // For example, with stored users 1 and 2 and a response user 2, id 2 is removed here
            // and user 1 remains to be deleted.
            val staleRefs: ContentProcessor.StaleRefs = ContentProcessor.getStaleRefs(content, clazz)

            // Only the current user is kept; any other stored user is deleted
            response.body()?.user?.let {
                ContentProcessor.handle(dao, it)
                // Only this single id can leave staleRefs, because the response holds at most one
                // user.
                staleRefs.remove(it.id)
            }

            // With a null body or user, no id was removed, so the full collected set is passed for
            // deletion.
            ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
        }

    }

}
