/*
 * Holds the category list from the drugstore record stored for one person. loadData looks up that
 * Drugstore by the person's local id in an async task and publishes its categories, or an empty
 * CategoryList when no record exists. Nothing loads at construction, so the first value arrives
 * only after a loadData call or a successful sync event. The instance is on the event bus from
 * construction until onCleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import androidx.lifecycle.MutableLiveData

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.DrugstoreSyncEvent
import com.evvinex.caredroid.careapp.model.CategoryList
import com.evvinex.caredroid.careapp.model.Drugstore
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseViewModel
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask
import com.squareup.otto.Subscribe

class DrugstoreRetailCategoriesViewModel(val person: Person) : BaseViewModel() {

    val drugstoreCategories = MutableLiveData<CategoryList>()

    init {
        EventProvider.get().register(this)
    }

    fun loadData() {
        object : AuthenticatedAsyncTask<Void, Void, Void, Drugstore?>() {
            override fun run(vararg params: Void): Drugstore? {
                return OrmLiteUtils.queryBy(
                    Drugstore::class.java,
                    "person_local_id", person.localId
                )
            }

            override fun onSuccess(drugstore: Drugstore?) {
                super.onSuccess(drugstore)
                drugstore?.let {
                    // The comparison uses equals, so a reload that returns equal categories does
                    // not notify observers again.
                    if (drugstoreCategories.value != it.categories) {
                        drugstoreCategories.value = it.categories
                    }
                } ?: run { drugstoreCategories.value = CategoryList() }
            }
        }.executeParallel()
    }

    @Subscribe
    fun onDrugstoreSynced(event: DrugstoreSyncEvent) {
        // A failed sync leaves the last published list in place.
        if (event.isSuccess) {
            loadData()
        }
    }

    /**
     * Unregistering stops sync events from starting loads for a view model that has been cleared.
     */
    override fun onCleared() {
        EventProvider.get().unregister(this)
        super.onCleared()
    }
}
