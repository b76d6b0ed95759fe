/*
 * Loads and writes back a person's insurance providers through InsuranceProvidersApi, on top of
 * BelovedModuleConnector. The lifecycle callbacks post BelovedsInsuranceProvidersSyncEvent
 * messages keyed by the person's local id. A post of a cached entry is redirected to putEntity, so
 * both the create and the update paths end in the same update call. Only put errors of type
 * NotFoundException produce a NoticeSyncEvent, whose text says the local modification was
 * discarded. Every other write error posts nothing from this class.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.BelovedsInsuranceProvidersSyncEvent
import com.evvinex.caredroid.careapp.events.sync.InsurancePlanSyncEvent
import com.evvinex.caredroid.careapp.events.sync.NoticeSyncEvent
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.InsuranceProvidersApi
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

/**
 * Connector for making the loading of the belovedsInsuranceProviders.
 *
 */
internal class BelovedsInsuranceProvidersConnector : BelovedModuleConnector<BelovedsInsuranceProviders>(
        "BelovedsInsuranceProvidersConnector",
        InsuranceProvidersApi(),
        "person_local_id",
        true) {

    /**
     * Start, finish and failure post provider events.
     */
    override fun onStart(model: Person) {
        EventProvider.BUS.post(BelovedsInsuranceProvidersSyncEvent.start((model as Person).localId))
    }

    override fun onFailed(model: Person, exception: Exception) {
        val person = model as Person
        // The failure event wraps the exception in a CareAppException whose message includes the
        // person's local id, so the original cause stays reachable.
        EventProvider.BUS.post(BelovedsInsuranceProvidersSyncEvent.failed(person.localId, CareAppException("Error while loading the beloveds insurance providers for the id=" + person.localId, exception)))
    }

    override fun onFinish(model: Person) {
        EventProvider.BUS.post(BelovedsInsuranceProvidersSyncEvent.finish((model as Person).localId))
    }

    override fun postEntity(context: Context, content: Content, session: Session, syncParameters: SyncParameters, model: Person, cached: BelovedsInsuranceProviders) {
        // Creation is routed to the update path, with the same session, sync parameters, person
        // and cached entity.
        putEntity(context, content, session, syncParameters, model as Person, cached as BelovedsInsuranceProviders)
    }

    override fun broadcastPostException(context: Context, content: Content, exception: Exception, cached: BelovedsInsuranceProviders) {
        val insuranceProviders = cached as BelovedsInsuranceProviders
    }

    override fun broadcastPutException(context: Context, content: Content, exception: Exception, cached: BelovedsInsuranceProviders) {
        val insuranceProviders = cached as BelovedsInsuranceProviders

        // Only a NotFoundException produces a notice, using the
        // module_insurance_providers_sync_modification_discards string. Any other put error is
        // dropped here without an event.
        if (exception is NotFoundException) {
            EventProvider.BUS.post(NoticeSyncEvent.prepare(context.getString(R.string.module_insurance_providers_sync_modification_discards)))
        }
    }
}
