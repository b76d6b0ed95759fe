/*
 * Publishes the category and product that match a ciurl name, taken from the drugstore stored for
 * a person. loadData queries the database inside an AuthenticatedAsyncTask and searches the result
 * in onSuccess. It writes the LiveData only when a match is found, so observers never receive an
 * empty result. The LiveData is created on first access.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.model.Category
import com.evvinex.caredroid.careapp.model.Drugstore
import com.evvinex.caredroid.careapp.model.Product
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask

import kotlin.Pair

class RetailFlowViewModel : ViewModel() {

    /**
     * Holds the last matched pair; a later load that finds nothing leaves the previous value in
     * place.
     */
    val categoryProductPair by lazy { MutableLiveData<Pair<Category, Product>>() }

    /**
     * parallel picks executeParallel or executeSerial and defaults to true.
     */
    fun loadData(personLocalId: Long, ciurlName: String, parallel: Boolean = true) {
        val task = object : AuthenticatedAsyncTask<Void, Void, Void, Drugstore>() {

            override fun run(vararg voids: Void): Drugstore? {
                // Looks the drugstore up by its person_local_id column.
                return OrmLiteUtils.queryBy(Drugstore::class.java, "person_local_id", personLocalId)
            }

            override fun onSuccess(drugstore: Drugstore?) {
                super.onSuccess(drugstore)
                if (drugstore != null) {
                    // Publishes the first category holding the product together with that product
                    drugstore.categories.forEach { category ->
                        if (category.products.any { it.ciurlName == ciurlName }) {
                            // Cannot throw, because the any check above already found a match.
                            // Example: with categories A = [x] and B = [y, x] and ciurlName "x",
                            // the pair published is (A, x).
                            val product = category.products.first { it.ciurlName == ciurlName }
                            categoryProductPair.value = Pair(category, product)
                            // Because forEach is inline, this return leaves onSuccess itself,
                            // which stops the scan at the first matching category.
                            return
                        }
                    }
                    // Reached when the drugstore exists but none of its categories holds the
                    // product. Like a null drugstore, this publishes nothing and does not throw.
                    return
                }
            }
        }
        if (parallel) {
            task.executeParallel()
        } else {
            task.executeSerial()
        }
    }
}
