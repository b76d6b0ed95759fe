/*
 * Exposes the cached categories as a live query. The query is built from the Category DAO the
 * first time it is accessed and runs at once. A content-change callback for the declared models
 * runs it again.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseViewModel

class CommunityViewModel : BaseViewModel() {

    val categoriesLiveData: QueryListMutatableLiveData<Category> by lazy {
        QueryListMutatableLiveData(Content.get().getBaseDao(Category::class.java).queryBuilder()).apply { query() }
    }

    override fun observableModels(): List<Class<Category>> {
        return listOf(Category::class.java)
    }

    /**
     * The query reruns whatever class is passed in. If the query has not been accessed yet, this
     * call creates it and queries twice: once on creation and once here.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        categoriesLiveData.query()
    }

}
