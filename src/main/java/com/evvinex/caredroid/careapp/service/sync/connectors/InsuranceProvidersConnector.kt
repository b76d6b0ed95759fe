/*
 * Refreshes the insurance provider list from InsuranceProvidersApi while every stored provider row
 * is flagged as being processed. The flag is raised before the request and cleared in finally, and
 * start, finish and failed events are posted on EventProvider.BUS around the request.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import android.content.SyncResult
import android.util.Log

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.InsuranceProvidersSyncEvent
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.InsuranceProvidersApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector

class InsuranceProvidersConnector : BaseConnector(true) {

    val mApi = InsuranceProvidersApi()

    override fun sync(context: Context, content: Content, session: Session, parameters: SyncParameters?, modelTo: Any?, result: SyncResult) {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "InsuranceProvidersListConnector:sync()")
        }

        // Request the provider list from the API
        val dao = content.getBaseDao(InsuranceProviders::class.java)
        // One update builder is reused for both flag writes; with no where clause, each prepared
        // update touches every row in the table.
        val updateBuilder = dao.updateBuilder()
        try {
            // Flag the providers as being processed
            updateBuilder.reset()
            updateBuilder.updateColumnValue("rest_processing", true)
            dao.update(updateBuilder.prepare())

            EventProvider.BUS.post(InsuranceProvidersSyncEvent.start())
            mApi.get(session)
            // finish is posted only if mApi.get returns normally; a throw from it, or from the
            // flag update above, jumps straight to the failed event.
            EventProvider.BUS.post(InsuranceProvidersSyncEvent.finish())
        } catch (e: Exception) {
            EventProvider.BUS.post(InsuranceProvidersSyncEvent.failed(CareAppException("Error while synchronizing the insurance providers.", e)))

            BaseModuleConnector.debugSyncException(e)
            // The same message goes both to the event bus and to manageException, which also
            // receives result for this sync run.
            CareAppException.manageException(context, BaseModuleConnector.TAG_ID, "Error while synchronizing the insurance providers.", e, result)
        } finally {
            // reset clears the earlier update column before the flag is written as false, so the
            // rows are released whether the request succeeded or failed.
            updateBuilder.reset()
            updateBuilder.updateColumnValue("rest_processing", false)
            dao.update(updateBuilder.prepare())
        }
    }

}
