/*
 * Works out whether a person's latest insurance plan or driver's license has reached the server,
 * and turns card sync and scan upload events into view states. validateCardState picks the entity
 * that matches scanType and sorts it into one CardEntityCheckState. When the entity failed or is
 * still pending, it also requests a sync. The result is both returned and posted to
 * cardEntityLiveData. While the presenter is resumed, it listens on the Otto bus and pushes each
 * matching event as a SpecificCardState through pushState.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full

import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent
import com.evvinex.caredroid.careapp.model.Card
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.RestStatus
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard.queryLatestDriversLicense
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard.queryLatestHealthOrMedicareInsurancePlan
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewState

/**
 * Checks the upload state of a person's card, triggers a sync when needed, and reports the progress of card syncs
 * and scan image uploads as view states.
 */

class CardValidator(val scanType: ScanInfo.ScanType) : BasePresenter() {

    /**
     * Live Data holding the last check state of the card.
     */
    val cardEntityLiveData = MutableLiveData<CardEntityCheckState>()

    /**
     * View state pushed while a card is being synced or its scan image uploaded.
     */
    interface CardValidationState : ViewState

    /**
     * Upload state of a card entity with regard to the server.
     */
    sealed class CardEntityCheckState {
        object CardUploaded : CardEntityCheckState()
        /**
         * Holds the entity's own restStatus. This state is chosen before the dirty or new check,
         * so an entity with an error status reads as a failure even when it is also new.
         */
        class CardUploadFailure(val restStatus: RestStatus) : CardEntityCheckState()
        object CardUploadPending : CardEntityCheckState()
        object CardMissing : CardEntityCheckState()
    }

    /**
     * Progress of the card sync and of the scan image upload.
     */
    sealed class SpecificCardState : CardValidationState {
        object CardSyncStarted : SpecificCardState()
        object CardSyncInProgress : SpecificCardState()
        object CardSyncSuccess : SpecificCardState()
        class CardSyncFailure(val restStatus: RestStatus) : SpecificCardState()
        class CardSyncException(val exception: CareDroidException) : SpecificCardState()
        object CardMissing : SpecificCardState()
        object CardPendingSync : SpecificCardState()

        object ScanImageUploadInProgress : SpecificCardState()
        object ScanImageUploadStarted : SpecificCardState()
        object ScanImageUploadSuccess : SpecificCardState()
        object ScanImageUploadFailed : SpecificCardState()
    }

    /**
     * Validates a card with regard to its relation to the server, syncing it when it is not uploaded yet.
     */
    private fun validateCard(card: Card?, entityType: Int): CardEntityCheckState {
        // The branches run in order: null, then error status, then dirty or new, then uploaded.
        // Both the failure and pending branches request a sync, so calling this has a side effect
        // beyond reporting.
        val state = when {
            card == null -> {
                Log.d(TAG, "${scanType.name} - Card missing")
                CardEntityCheckState.CardMissing
            }
            card.restStatus != null -> {
                Log.d(TAG, "${scanType.name} - Card has a non null rest status: ${card.restStatus!!.errorsAsString} - ${card.restStatus!!.httpCode}")
                // The sync is keyed by the person's local id, not by the card, together with the
                // entityType passed in.
                UiUtils.sync(applicationContext, card.personLocalId, entityType)
                CardEntityCheckState.CardUploadFailure(card.restStatus!!)
            }
            card.isDirty || card.isNew -> {
                Log.d(TAG, "${scanType.name} - Card is dirty or new")
                UiUtils.sync(applicationContext, card.personLocalId, entityType)
                CardEntityCheckState.CardUploadPending
            }
            else -> {
                Log.d(TAG, "${scanType.name} - Card is uploaded and valid.")
                CardEntityCheckState.CardUploaded
            }
        }
        // postValue can be called from any thread and delivers later on the main thread. If
        // several states are posted before delivery, only the last one reaches observers. The
        // return value is available at once.
        cardEntityLiveData.postValue(state)
        return state
    }

    /**
     * Validates an insurance plan with regard to its relation to the server, syncing it when it is not uploaded yet.
     */
    private fun validateInsurancePlan(insurancePlan: InsurancePlan?, entityType: Int): CardEntityCheckState {
        // Follows the same branch order and side effects as validateCard, but for an
        // InsurancePlan. Its log lines still say "Card".
        val state = when {
            insurancePlan == null -> {
                Log.d(TAG, "${scanType.name} - Card missing")
                CardEntityCheckState.CardMissing
            }
            insurancePlan.restStatus != null -> {
                Log.d(TAG, "${scanType.name} - Card has a non null rest status: ${insurancePlan.restStatus!!.errorsAsString} - ${insurancePlan.restStatus!!.httpCode}")
                UiUtils.sync(applicationContext, insurancePlan.personLocalId, entityType)
                CardEntityCheckState.CardUploadFailure(insurancePlan.restStatus!!)
            }
            insurancePlan.isDirty || insurancePlan.isNew -> {
                Log.d(TAG, "${scanType.name} - Card is dirty or new")
                UiUtils.sync(applicationContext, insurancePlan.personLocalId, entityType)
                CardEntityCheckState.CardUploadPending
            }
            else -> {
                Log.d(TAG, "${scanType.name} - Card is uploaded and valid.")
                CardEntityCheckState.CardUploaded
            }
        }
        cardEntityLiveData.postValue(state)
        return state
    }

    @Subscribe
    fun onCardImageUploadEvent(event: ScanSessionTransferEvent) {
        // mState 0 maps to started, 2 to in progress and 3 to success, while 4 through 7 all map
        // to failed. Any other value, including 1, pushes nothing.
        when (event.mState) {
            0 -> pushState(SpecificCardState.ScanImageUploadStarted)
            2 -> pushState(SpecificCardState.ScanImageUploadInProgress)
            3 -> pushState(SpecificCardState.ScanImageUploadSuccess)
            4,
            5,
            6,
            7 -> pushState(SpecificCardState.ScanImageUploadFailed)
        }
    }

    @Subscribe
    fun onCardSyncEvent(event: CardsSyncEvent) {
        // mResult is checked first, so an exception wins over any progress value. Progress outside
        // 0..100 pushes nothing.
        when {
            event.mResult != null -> {
                pushState(SpecificCardState.CardSyncException(event.mResult!!))
            }
            event.mProgress == 0 -> {
                pushState(SpecificCardState.CardSyncStarted)
            }
            event.mProgress in 1..99 -> {
                pushState(SpecificCardState.CardSyncInProgress)
            }
            event.mProgress == 100 -> {
                pushState(SpecificCardState.CardSyncSuccess)
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // Once unregistered, the presenter receives no sync or upload events until onResume
        // registers it again.
        EventProvider.BUS.unregister(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        EventProvider.BUS.register(this)
    }

    /**
     * Both scan types pass the same entityType, 38. Any other scanType throws
     * IllegalStateException, and no LiveData value is posted in that case.
     */
    fun validateCardState(person: Person): CardEntityCheckState {
        return when (scanType) {
            ScanInfo.ScanType.INSURANCE_SCAN -> validateInsurancePlan(person.queryLatestHealthOrMedicareInsurancePlan(), 38)
            ScanInfo.ScanType.DRIVER_LICENCE_SCAN -> validateCard(person.queryLatestDriversLicense(), 38)
            else -> throw IllegalStateException("Unsupported card label")
        }
    }

    companion object {
        /**
         * Used as the log tag by both validate methods.
         */
        val TAG: String = CardValidator::class.java.simpleName
    }

}
