package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import android.content.SyncResult
import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.PharmacyOrdersSyncEvent
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.ConsentGrant
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyOrder
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.PharmacyOrdersApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector
import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.stmt.Where

/**
 * Orders are linked to their person through person_local_id, and full sync is turned off, so
 * orders are never fetched as a whole set.
 */
class PharmacyOrdersConnector : BelovedModuleConnector<PharmacyOrder>("PharmacyOrdersConnector", PharmacyOrdersApi(), "person_local_id", false) {

    /**
     * Posts the start event for the beloved's pharmacy orders sync.
     */
    override fun onStart(model: Person) {
        val beloved = model as Person
        EventProvider.BUS.post(PharmacyOrdersSyncEvent.start(beloved.localId))
    }

    /**
     * Posts the finish event for the beloved's pharmacy orders sync.
     */
    override fun onFinish(model: Person) {
        val beloved = model as Person
        EventProvider.BUS.post(PharmacyOrdersSyncEvent.finish(beloved.localId))
    }

    /**
     * Called if something goes wrong
     */
    override fun onFailed(model: Person, e: Exception) {
        val beloved = model as Person
        CareDroidBugReport.report(e)
        // The error is reported to the bug tracker and also carried in the failure event for
        // listeners.
        EventProvider.BUS.post(PharmacyOrdersSyncEvent.failed(beloved.localId, CareAppException("Error while syncing pharmacy order for id=" + beloved, e)))
    }

    /**
     * Rethrows a failed post instead of broadcasting it.
     */
    override fun broadcastPostException(context: Context, content: Content, e: Exception, model: PharmacyOrder) {
        val order = model as PharmacyOrder
        // Rethrowing makes a failed order post propagate to the caller instead of being reported
        // through the usual broadcast path.
        throw e
    }

    /**
     * No fetch happens here, matching the disabled full sync.
     */
    override fun getEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, model: Person) {
        val beloved = model as Person?
        // This is not using full sync.
    }

    /**
     * Updates of existing orders are never sent; this override does nothing.
     */
    override fun putEntity(context: Context, content: Content, session: Session, parameters: SyncParameters,
                           model: Person, pharmacyOrder: PharmacyOrder) {
        val pharmacyOrders = model as Person?
        val order = pharmacyOrder as PharmacyOrder?
        // We do not update pharmacy orders.
    }

    override fun postEntity(context: Context, content: Content, session: Session, parameters: SyncParameters,
                            model: Person, pharmacyOrder: PharmacyOrder) {
        val beloved = model as Person
        val order = pharmacyOrder as PharmacyOrder

        var failedModels: MutableList<Any> = mutableListOf()
        // First verify if there are any un-synced dependencies
        for (dependencyClass: Class<out Any> in listOf(
            CustomerDetail::class.java,
            Contact::class.java,
            Dossier::class.java,
            Settings::class.java,
            Medication::class.java,
            InsurancePlan::class.java,
            BelovedsInsuranceProviders::class.java,
            ConsentGrant::class.java
        )) {
            // Each listed class is treated as a BaseCachedModel so its DAO can be queried by the
            // shared person_local_id, is_dirty, is_new and rest_status columns.
            val base = dependencyClass as Class<BaseCachedModel>
            val where = Content.get().getBaseDao(base).queryBuilder().where() as Where<Any, Long>
            // A dependency counts as un-synced when it belongs to this person and is dirty, new,
            // or has any rest_status set; the person filter is ANDed with the whole OR group.
            val result = where.and(
                where.eq("person_local_id", beloved.localId),
                 where.eq("is_dirty", true)
                     .or().eq("is_new", true)
                     .or().isNotNull("rest_status")
            ).query()
            for (failure in result) {
                val failedModel = failure as BaseCachedModel
                Jalvibex.log("Un-synced ${failedModel.javaClass.simpleName}\nBase: ${failedModel.debugSerializeAll()}", JalvibexLogLevel.Debug)
            }
            // The class is recorded once however many of its rows are un-synced.
            if (result.isNotEmpty()) {
                failedModels.add(dependencyClass)
            }
        }

        if (failedModels.isNotEmpty()) {
            Jalvibex.log("Unsynced pharmacy order dependencies: ${failedModels}", JalvibexLogLevel.Debug)
        }

        // One un-synced dependency of any listed type is enough to abort the post, because the
        // server order could otherwise reference records it has not received.
        if (failedModels.isNotEmpty()) {
            // Remove this pharmacy order attempt.
            val dao = Content.get().getBaseDao(PharmacyOrder::class.java)
            // The local order is deleted before throwing, so a blocked order is dropped rather
            // than retried on the next sync.
            dao.deleteById(order.localId)
            throw CareDroidException("Failed to submit order due to unsynced dependencies: $failedModels")
        }

        // Convert ref-ids to IDs
        val matchingMedications = content.getBaseDao(Medication::class.java).queryBuilder().where()
            .`in`("client_ref_id", order.pendingMedicationClientRefIds.map { SelectArg(it) })
            .query()
        // Only medications whose client_ref_id matches a pending ref id yield an id; unmatched ref
        // ids are silently left out.
        val ids = matchingMedications.map { it.id }
        val existing = order.requestedMedicationIds
        // Resolved ids are merged into requestedMedicationIds without duplicates, so ids already
        // present are kept and each is added once.
        ids.forEach {
            if (!existing.contains(it)) {
                existing.add(it)
            }
        }

        // The model is posted only after requestedMedicationIds has been filled from the pending
        // ref ids.
        super.postEntity(context, content, session, parameters, beloved, order)
    }

    /**
     * The model must be a Person; any other type fails the cast.
     */
    override fun sync(context: Context, content: Content, session: Session, parameters: SyncParameters, model: Any?, result: SyncResult?) {
        // To avoid syncing all data during a regular sync, we verify if we have a un-synced pharmacy order..
        val dao = content.getBaseDao(PharmacyOrder::class.java)
        // queryForFirst returns null when no new order exists, which is the only value checked
        // here.
        val newOrders = dao.queryBuilder().where()
            .eq("person_local_id", (model as Person).localId)
            .and().eq("is_new", true)
            .queryForFirst()
        // Dependency connectors run only when the person has at least one order still flagged
        // is_new, so a regular sync skips them.
        if (newOrders != null) {
            // .. If we have a new order draft, we sync all related data.
            customerDetailsConnector.sync(context, content, session, parameters, model, result)
            // These run before the base sync so that dependencies are pushed before postEntity
            // checks them for pending changes.
            profileConnector.sync(context, content, session, parameters, model, result)
            contactsConnector.sync(context, content, session, parameters, model, result)
            settingsConnector.sync(context, content, session, parameters, model, result)
            medicationsConnector.sync(context, content, session, parameters, model, result)
            cardsConnector.sync(context, content, session, parameters, model, result)
            insurancePlanConnector.sync(context, content, session, parameters, model, result)
            belovedsInsuranceProvidersConnector.sync(context, content, session, parameters, model, result)
            consentGrantsConnector.sync(context, content, session, parameters, model, result)
        }
        // The base sync always runs, with or without a new order, and is what posts the order
        // itself.
        super.sync(context, content, session, parameters, model, result)
    }

    /**
     * Used to push unsynced customer details with the pharmacy order
     */
    internal val customerDetailsConnector = CustomerDetailsConnector()
    /**
     * Used to fetch/push unsynced beloved details with the pharmacy order
     */
    val profileConnector = ProfilesConnector()
    /**
     * Used to fetch/push unsynced contact details with the pharmacy order
     */
    val contactsConnector = ContactsConnector()

    /**
     * Used to push unsynced setting details with the pharmacy order
     */
    val settingsConnector = BelovedSettingsConnector()

    /**
     * Used to push unsynced medication details with the pharmacy order
     */
    val medicationsConnector = MedicationsConnector()

    /**
     * Used to push new insurance plan details with the pharmacy order
     */
    val insurancePlanConnector = InsurancePlanConnector()

    /**
     * Used to push new insurance provider details with the pharmacy order
     */
    internal val belovedsInsuranceProvidersConnector = BelovedsInsuranceProvidersConnector()

    /**
     * Used to push new insurance card details with the pharmacy order
     */
    val cardsConnector = CardsConnector()

    /**
     * Used to push new consent forms with the pharmacy order
     */
    internal val consentGrantsConnector = ConsentGrantsConnector()
}
