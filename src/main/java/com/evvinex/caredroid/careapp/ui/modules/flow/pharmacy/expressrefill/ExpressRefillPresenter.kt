/*
 * Loads the current person's medications from the local store and splits them into orderable and
 * not-orderable lists. It also submits a refill by saving the person's dossier, customer detail
 * and a pharmacy order, then starting a sync. Loading runs when the person is initialized and
 * again on every CustomerDetail content change. Submission outcomes arrive only through the
 * Otto-subscribed sync event, not from submit itself. Work runs on the IO pool dispatcher, and
 * results reach the view as ExpressRefillViewState values through pushState.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.PharmacyOrdersSyncEvent
import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyOrder
import com.evvinex.caredroid.careapp.model.StringList
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ExpressRefillPresenter() : BasePersonCareDroidPresenter(true) {

    override fun observableModels(): List<Class<CustomerDetail>> = listOf(CustomerDetail::class.java)

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        // Other model classes are ignored, so only CustomerDetail changes trigger a reload.
        if (dataClass == CustomerDetail::class.java) {
            loadData()
        }
    }

    private fun loadData() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val medications: List<Medication> = Content.get().getBaseDao(Medication::class.java)
                    .queryBuilder()
                    .where()
                    .eq("person_local_id", currentPerson.localId)
                    .query()

            // Every medication lands in exactly one list: isOrderable true goes to the first list,
            // false goes to the second.
            val orderableMedications = medications.filter { it.isOrderable }
            val previouslyOrderedMedications = medications.filter { !it.isOrderable }

            pushState(ExpressRefillViewState.DataLoaded(currentPerson, orderableMedications, previouslyOrderedMedications))
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    @Subscribe
    fun onPharmacyOrderSynced(event: PharmacyOrdersSyncEvent) {
        val result = event.result
        // A non-null result counts as failure whatever the progress. Success needs a null result
        // and progress exactly 100, and other progress values push nothing.
        if (result != null) {
            val cause = result.cause
            // Server validation errors show the rest status text. Any other cause shows the
            // generic message.
            val errorMsg = when (cause) {
                is UnprocessableEntityException -> cause.mRestStatus.errorsAsString
                else -> getString(R.string.error_something_went_wrong)
            }
            pushState(ExpressRefillViewState.SubmitFailed(errorMsg))
        } else if (event.progress == 100) {
            pushState(ExpressRefillViewState.SubmitSuccess)
        }
    }

    fun submit(medications: List<Medication>) {
        // Without connectivity nothing is saved, and the check-internet failure is pushed at once.
        if (hasNetworkConnectivity()) {
            CoroutineScope(IO_POOL_DISPATCHER).launch {
                val dossier = currentPerson.dossier
                Content.get().getSyncableDao(Dossier::class.java, false).createOrUpdate(dossier)

                currentPerson.customerDetail.setIsDraft(false)
                val customerDetail = currentPerson.customerDetail
                Content.get().getSyncableDao(CustomerDetail::class.java, false).createOrUpdate(customerDetail)

                // The first is_new order for the person is reused, so repeated submits overwrite
                // its lists. A new order is created only when none exists.
                var order: PharmacyOrder? = Content.get().getBaseDao(PharmacyOrder::class.java).queryBuilder()
                        .where()
                        .eq("person_local_id", currentPerson.localId)
                        .and()
                        .eq("is_new", true)
                        .queryForFirst()
                if (order == null) {
                    order = PharmacyOrder(currentPerson.localId)
                }
                // mapNotNull drops missing values, so both lists can differ in length. For
                // example, three medications where one lacks an id give two ids but three client
                // refs.
                order.requestedMedicationIds = StringList(medications.mapNotNull { it -> it.id })
                order.pendingMedicationClientRefIds = StringList(medications.mapNotNull { it -> it.clientRefId })
                order.fulfillmentPharmacy = FulfillmentPharmacy.Types.EVVINEX
                order.setIsDraft(false)

                Content.get().getSyncableDao(PharmacyOrder::class.java, false).createOrUpdate(order)
                // Runs only after the order is saved. The result comes back through
                // onPharmacyOrderSynced.
                UiUtils.sync(applicationContext, currentPerson.localId, *arrayOf(65))
            }
        } else {
            pushState(ExpressRefillViewState.SubmitFailed(getString(R.string.error_check_internet)))
        }
    }
}
