/*
 * Finds which fulfillment pharmacy applies to a person and publishes exactly one view state for
 * it. Loading runs once when the person is initialized. After that it runs again only when the
 * person's changed fields include links. Each load launches a coroutine on the IO pool, queries
 * all three pharmacy types and then pushes a single state chosen by a fixed precedence.
 */
package com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.queryable.queryEvviNexFulfillmentPharmacy
import com.evvinex.caredroid.careapp.ui.common.queryable.queryHumanaFulfillmentPharmacy
import com.evvinex.caredroid.careapp.ui.common.queryable.querySamsFulfillmentPharmacy
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

//##################################################################################################
//# CLASS: FulfillmentPharmacyPresenter
//##################################################################################################
class FulfillmentPharmacyPresenter : BasePersonCareDroidPresenter() {

    //##################################################################################################
    //# PRIVATE METHODS
    //##################################################################################################
    private fun loadData(person: Person) {
        // Each call creates its own scope, so two loads started close together run independently
        // and each pushes its own state.
        val scope = CoroutineScope(IO_POOL_DISPATCHER)
        scope.launch {
            // The three queries run one after another in this coroutine, so the state is pushed
            // only after the slowest finishes.
            val humanaPharmacy = queryHumanaFulfillmentPharmacy(person)
            val evviNexPharmacy = queryEvviNexFulfillmentPharmacy(person)
            val samsClubPharmacy = querySamsFulfillmentPharmacy(person)
            // Precedence is Humana, then Sam's, then EvviNex, which differs from the query order;
            // when several pharmacies exist only the first in this order is shown.
            if (humanaPharmacy != null) {
                this@FulfillmentPharmacyPresenter.pushState(FulfillmentPharmacyViewState.HumanaFulfillment(humanaPharmacy))
            } else if (samsClubPharmacy != null) {
                this@FulfillmentPharmacyPresenter.pushState(FulfillmentPharmacyViewState.SamsFulfillment(samsClubPharmacy))
            } else if (evviNexPharmacy != null) {
                this@FulfillmentPharmacyPresenter.pushState(FulfillmentPharmacyViewState.EvviNexFulfillment(evviNexPharmacy))
            } else {
                // None is pushed only when all three queries return null.
                this@FulfillmentPharmacyPresenter.pushState(FulfillmentPharmacyViewState.None)
            }
        }
    }

    //##################################################################################################
    //# REACTIVE METHODS
    //##################################################################################################
    override fun onPersonChanged(person: Person) {
        // Nothing reloads if fieldChanges or its list is null. A change whose list does not
        // contain links, for example one touching only other fields, is ignored.
        val changedFields = person.fieldChanges?.personChangedFields
        if (changedFields != null && changedFields.contains("links")) {
            loadData(person)
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData(person)
    }
}
