/*
 * Gives card presenters default Otto event handlers that turn medication sync, scan-session sync
 * and medication scan-transfer events into calls to refresh or to optional hooks. Implementers
 * supply uri, which matches events to a person, and refresh; the three hooks default to doing
 * nothing. The constants name the refresh source for each trigger.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationpromotion

import android.net.Uri
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession
import com.squareup.otto.Subscribe

interface MedicationScanStatusChanges {

    /**
     * Person URI; its person id is compared with each sync event's local id.
     */
    val uri: Uri

    /*******************************************************
     * DATA CALLBACKS
     *******************************************************/

    @Subscribe
    fun onMedicationSyncEvent(event: MedicationsSyncEvent) {
        // Refreshes only once a sync reports progress 100, a successful result and this person's
        // id; intermediate progress or another person's sync is ignored.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(uri))
            refresh(SOURCE_SYNC_MEDICATION)
    }

    @Subscribe
    fun onScanSessionSyncEvent(event: ScansSessionSyncEvent) {
        // Same filter as the medication sync handler, with its own source tag.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(uri))
            refresh(SOURCE_SYNC_MEDICATION_SCAN)
    }

    @Subscribe
    fun onScanSessionUploadEvent(event: ScanSessionTransferEvent) {
        val scanSession = event.mScanSession
        // Transfers of any other scan session type are ignored.
        if (scanSession.type == ScanSession.Type.MEDICATION_SCAN) {
            when (event.mState) {
                1 -> {
                    onScanSessionUploadStarted()
                    // Adds the session's scan count, so a session with 3 scans adds 3.0 to the
                    // property.
                    Analytics.getInstance().incrementProperty("Medication scan submitted", scanSession.scanInfoList.size.toDouble())
                }
                2 -> onScanSessionUploadProgress(event.mProgress)
                // States 3 and 5 both refresh; states not listed do nothing.
                3 -> refresh(SOURCE_SCAN_TRANSFER_CHANGED)
                5 -> refresh(SOURCE_SCAN_TRANSFER_CHANGED)
                6 -> onNoNetworkForCardScanUpload()
                else -> {}
            }
        }
    }

    /**
     * Empty default hooks; implementers override only the ones they need.
     */
    fun onScanSessionUploadStarted() {
    }

    fun onScanSessionUploadProgress(progress: Int) {}

    fun onNoNetworkForCardScanUpload() {}

    fun refresh(source: String)
}

/**
 * Each source tag equals the name of the handler that passes it to refresh.
 */
const val SOURCE_SCAN_TRANSFER_CHANGED = "onScanSessionUploadEvent"

const val SOURCE_SYNC_MEDICATION = "onMedicationSyncEvent"

const val SOURCE_SYNC_MEDICATION_SCAN = "onScanSessionSyncEvent"
