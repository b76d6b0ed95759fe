/*
 * Plugs customer-detail records into the per-person connector base, handing it the
 * customer-details API, the "person_local_id" key string and a false flag. The start, finish and
 * failure callbacks for each person become CustomerDetailsSyncEvent posts on the shared event bus,
 * keyed by that person's localId. Entity deletion and single-entity fetch are overridden to do
 * nothing.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.CustomerDetailsSyncEvent
import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.CustomerDetailsApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

internal class CustomerDetailsConnector : BelovedModuleConnector<CustomerDetail>("CustomerDetailsConnector", CustomerDetailsApi(), "person_local_id", false) {
    override fun onStart(beloved: Person) {
        EventProvider.BUS.post(CustomerDetailsSyncEvent.start(beloved.localId))
    }

    override fun onFinish(beloved: Person) {
        EventProvider.BUS.post(CustomerDetailsSyncEvent.finish(beloved.localId))
    }

    override fun onFailed(person: Person, e: Exception) {
        // The cause is wrapped in a message that carries the person's localId, so bus listeners
        // get both the id and the original exception.
        val exception = CareAppException("Error while syncing customer details for id=${person.localId}", e)
        EventProvider.BUS.post(CustomerDetailsSyncEvent.failed(person.localId, exception))
    }

    /**
     * Both overrides return Unit without touching content, so the deletion and single-fetch steps
     * of the base connector have no effect for this module.
     */
    override fun deleteEntities(context: Context, content: Content, session: Session, parameters: SyncParameters?, person: Person, collection: List<CustomerDetail>) = Unit
    override fun getEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, person: Person) = Unit
}
