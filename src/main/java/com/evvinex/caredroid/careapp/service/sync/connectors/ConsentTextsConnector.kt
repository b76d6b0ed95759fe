/*
 * Synchronizes the consent texts with one API call for the current session, rather than through
 * the per-person module logic. The call is bracketed by ConsentTextsSyncEvent start and finish
 * events on the event bus. Any exception in between leads to three things: a failure event is
 * posted, the exception is passed to BaseModuleConnector.debugSyncException, and a report goes
 * through CareAppException, which also receives the SyncResult.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import android.content.SyncResult
import android.util.Log
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.ConsentTextsSyncEvent
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.ConsentTextsApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector

/**
 * Connector for making the loading of the consent texts.
 *
 */
internal class ConsentTextsConnector : BaseConnector(false) {
    private val api = ConsentTextsApi()

    override fun sync(context: Context, content: Content, session: Session, syncParameters: SyncParameters?, account: Any?, syncResult: SyncResult?) {
        // The trace line is written only when the CZSync tag is loggable at DEBUG level.
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "ConsentTextsConnector:sync()")
        }

        try {
            EventProvider.BUS.post(ConsentTextsSyncEvent.start())
            // The person lookup runs before the API call, so an error here skips the request and
            // goes straight to the failure path.
            OrmLiteUtils.queryPersonById(SessionController.getInstance().personId)
            api.get(session)

            // Finish is posted only when both calls return normally; otherwise a failed event
            // follows the start event.
            EventProvider.BUS.post(ConsentTextsSyncEvent.finish())

        } catch (exception: Exception) {
            EventProvider.BUS.post(ConsentTextsSyncEvent.failed(CareAppException("Error while synchronizing the consent texts.", exception)))

            /* Manage the sync exception */
            BaseModuleConnector.Companion.debugSyncException(exception)
            CareAppException.manageException(context, getTagId(), "Error while synchronizing the consent texts.", exception, syncResult)
        }
    }
}
