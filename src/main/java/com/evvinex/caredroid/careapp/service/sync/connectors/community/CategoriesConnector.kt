/*
 * Syncs community categories. The companion object is the connector's API: it fetches the full
 * category list, writes each category through ContentProcessor and deletes stored categories the
 * response left out. Observers of dao are notified once the sync finishes.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.api.community.CategoriesApi
import com.evvinex.caredroid.careapp.service.api.community.model.CategoriesResponse
import retrofit2.Response

/**
 * The companion object is passed as the API, so all instances of this connector share one API
 * object.
 */
class CategoriesConnector : BaseCommunityConnector<Category, Person>(Category::class.java, CategoriesConnector) {

    override fun onFinish(info: Person) {
        super.onFinish(info)
        // Runs after the base class's onFinish completes.
        dao.notifyContentChanges()
    }

    companion object : BaseCommunityModuleApi<Category, Person, CategoriesResponse>() {

        override fun get(parameters: SyncParameters): Response<CategoriesResponse>? {
            return CategoriesApi.instance.categories().execute()
        }

        override fun handleResponse(response: Response<CategoriesResponse>, parameters: SyncParameters) {
            val content = Content.get()
            // Collected before any write, so ids written by this response can be taken out of it.
            val staleRefs: ContentProcessor.StaleRefs = ContentProcessor.getStaleRefs(content, clazz)

            // Whatever the server no longer returns is deleted locally
            response.body()?.categoryList?.categories?.forEach {
                ContentProcessor.handle(dao, it)
                // Removing the id keeps this category from the deletion below.
                staleRefs.remove(it.id)
            }

            // Still runs when the body or a nested list is null, and in that case no ids have been
            // removed from staleRefs.
            ContentProcessor.deleteStaleRefs(content, clazz, staleRefs)
        }

    }

}
