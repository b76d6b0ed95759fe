/*
 * Drives one dashboard card that shows where a person's medication scan stands: processing,
 * uploading, failed, ready to confirm, or hidden. refresh reads the scan status on the main scope
 * and pushes exactly one card state, chosen by a fixed priority order. Upload progress callbacks
 * push an uploading card directly, without going through refresh. Button clicks come back through
 * onViewEvent: the error card offers retry or dismiss, and the complete card opens the medications
 * view. Analytics hooks handle only the complete and error cards, the two states that carry
 * buttons.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus


import com.talmetec.amalia.ext.mainScope
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.medicationpromotion.MedicationScanStatusChanges
import com.evvinex.caredroid.careapp.ui.common.queryable.unconfirmedScannedMedications
import com.evvinex.caredroid.careapp.ui.common.queryable.dismissScanFailure
import com.evvinex.caredroid.careapp.ui.common.queryable.scanStatus
import com.evvinex.caredroid.careapp.ui.common.queryable.getMedScanProcessing
import com.evvinex.caredroid.careapp.ui.common.queryable.getMedScanProcessingMessage
import com.evvinex.caredroid.careapp.ui.common.queryable.getMedScanFailure
import com.evvinex.caredroid.careapp.ui.common.queryable.getMedScanFailureMessage
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import kotlinx.coroutines.launch

/**
 * Implements CardConfigEmitter for pushing and tracking card states, and
 * MedicationScanStatusChanges for the upload progress callback.
 */
class MedicationScanStatusCardPresenter : BasePersonCareDroidPresenter(true),
        CardConfigEmitter, MedicationScanStatusChanges {

    /**
     * Read once at construction and used only by retryAddMedications for the camera check; the
     * cast throws if the "medications" module returns settings of another type.
     */
    private val moduleSettings =
            ModulesProvider.getInstance().get("medications").getModuleSettings() as MedicationLocalSettings

    /**
     * Set as the owner on every card config built in this class.
     */
    override val cardOwnerId: String = "MEDICATION_SCAN_STATUS_CARD"

    override val analyticsProvider: CardConfigAnalyticsProvider = CardConfigAnalyticsProvider(
            "Medication",
            "Status",
            "",
            "Dashboard"
    )

    /**
     * Built lazily and reused on every refresh, since its content depends on no status data;
     * string resources are resolved on first access. Its single primary button is the confirm
     * action routed by onViewEvent.
     */
    private val completeCard: CardConfig by lazy {
        cardConfig {
            setOwnerId(cardOwnerId)
            setType(CardType.Personal)
            setSubheading(getString(R.string.medication_scan_status_success_processing_subheading))
            setData(MedicationProgressIndicationState.Complete(
                    getString(R.string.medication_scan_status_progress_indication_complete_header)
            ))
            button {
                setType(CardButtonType.Primary)
                setText(getString(R.string.medication_scan_status_complete_confirm))
            }
        }
    }

    /**
     * Built fresh on each call because the footer carries the failure message from the current
     * status.
     */
    private fun errorCard(error: String): CardConfig {
        return cardConfig {
            setOwnerId(cardOwnerId)
            setType(CardType.Rhubarb)
            setSubheading(getString(R.string.medication_scan_status_processing_subheading))
            setData(MedicationProgressIndicationState.Error(
                    getString(R.string.medication_scan_status_progress_indication_error_header),
                    footerText = error,
                    errorIcon = R.drawable.icon_error
            ))
            // Primary button: try again, secondary button: dismiss (see onViewEvent)
            button {
                setType(CardButtonType.Primary)
                setText(getString(R.string.medication_scan_status_error_try_again))
            }
            button {
                setType(CardButtonType.Secondary)
                setText(getString(R.string.medication_scan_status_error_dismiss))
            }
        }
    }

    /**
     * Names the widget from the card's data type; processing and uploading cards leave the
     * properties untouched.
     */
    override fun appendToWidgetAnalytics(widgetProperties: Analytics.Properties.WidgetProperties,
                                         cardConfig: CardConfig) {
        when (cardConfig.data) {
            is MedicationProgressIndicationState.Complete -> widgetProperties.widgetName(
                    "Confirm med scan"
            )
            is MedicationProgressIndicationState.Error -> widgetProperties.widgetName(
                    "Med scan error"
            )
        }
    }

    /**
     * Tracks clicks only for complete and error cards, because processing and uploading cards
     * define no buttons.
     */
    override fun onCardConfigAction(configPosition: Int, event: CardViewItemEvent) {
        when (event.cardConfig.data) {
            is MedicationProgressIndicationState.Complete,
            is MedicationProgressIndicationState.Error -> {
                analyticsProvider.trackCardConfigButtonClicked(
                        configPosition,
                        event,
                        this@MedicationScanStatusCardPresenter::appendToWidgetAnalytics
                )
            }
            else -> Unit
        }
    }

    /**
     * Records views under the same rule as clicks, so the viewed and clicked analytics cover the
     * same card states.
     */
    override fun onCardConfigDidAppear(configPosition: Int, cardConfig: CardConfig) {
        when (cardConfig.data) {
            is MedicationProgressIndicationState.Complete,
            is MedicationProgressIndicationState.Error -> {
                analyticsProvider.trackCardConfigViewed(
                        configPosition,
                        cardConfig,
                        this@MedicationScanStatusCardPresenter::appendToWidgetAnalytics
                )
            }
            else -> Unit
        }
    }

    ///////////////////////////////////////////////////////////
    // Pushing widget
    ///////////////////////////////////////////////////////////
    override fun refresh(source: String) {
        // Priority order is: no status hides the card, then processing, then failure, then
        // unconfirmed scans, and otherwise the card is hidden. For example, a status flagged both
        // processing and failed shows the processing card, because that check runs first.
        this.mainScope.launch {
            val person = currentPerson
            val status = scanStatus(person)
            if (status == null) {
                // No scan status thus dismiss current card
                this@MedicationScanStatusCardPresenter.pushDismissCardState()
                return@launch
            }
            if (status.getMedScanProcessing()) {
                this@MedicationScanStatusCardPresenter.pushDisplayCardState(processingCard(status.getMedScanProcessingMessage()))
                return@launch
            }
            if (status.getMedScanFailure()) {
                this@MedicationScanStatusCardPresenter.pushDisplayCardState(errorCard(status.getMedScanFailureMessage()))
                return@launch
            }
            // Reached only when the status is neither processing nor failed, so the confirm card
            // never hides a pending or failed scan.
            val unconfirmed = currentPerson.unconfirmedScannedMedications()
            if (unconfirmed.isNotEmpty()) {
                this@MedicationScanStatusCardPresenter.pushDisplayCardState(completeCard)
                return@launch
            }
            // A status exists but nothing is pending, failed or left to confirm.
            this@MedicationScanStatusCardPresenter.pushDismissCardState()
        }
    }

    /**
     * Has no buttons, so onViewEvent never sees a click from this card; the text comes from the
     * status's processing message.
     */
    private fun processingCard(text: String) = cardConfig {
        setOwnerId(cardOwnerId)
        setType(CardType.Grey)
        setSubheading(getString(R.string.medication_scan_status_processing_subheading))
        setData(MedicationProgressIndicationState.Processing(text))
    }

    /**
     * The count is formatted into the header string, so for example itemNr 3 fills the resource's
     * placeholder with 3.
     */
    private fun uploadingCard(itemNr: Int) = cardConfig {
        setOwnerId(cardOwnerId)
        setType(CardType.Grey)
        setSubheading(getString(R.string.medication_scan_status_processing_subheading))
        setData(MedicationProgressIndicationState.Uploading(
                getString(R.string.medication_scan_status_progress_indication_uploading_header, itemNr)
        ))
    }

    ///////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////
    override fun onScanSessionUploadProgress(scansToUpload: Int) {
        // Pushed straight away so progress shows while the upload runs; the next refresh replaces
        // it with whatever the status then says.
        pushDisplayCardState(uploadingCard(scansToUpload))
    }

    @Subscribe
    override fun onScanSessionUploadEvent(event: ScanSessionTransferEvent) {
        super.onScanSessionUploadEvent(event)
    }

    @Subscribe
    override fun onScanSessionSyncEvent(event: ScansSessionSyncEvent) {
        super.onScanSessionSyncEvent(event)
    }

    @Subscribe
    override fun onMedicationSyncEvent(event: MedicationsSyncEvent) {
        super.onMedicationSyncEvent(event)
    }

    /**
     * Runs the first refresh once a person is available, because scanStatus and
     * unconfirmedScannedMedications both read currentPerson.
     */
    override fun onPersonInitialized(person: Person) {
        refresh("onPersonInitialized")
    }

    ///////////////////////////////////////////////////////////////
    // Event handling
    ///////////////////////////////////////////////////////////////
    override fun onViewEvent(event: ViewEvent) {
        // On the error card the primary button means try again; on the complete card it means
        // confirm details.
        if (event is CardViewItemEvent.PrimaryButtonClicked) {
            when (event.cardConfig.data) {
                is MedicationProgressIndicationState.Error -> {
                    onTryAgainRequested(event)
                }
                is MedicationProgressIndicationState.Complete -> {
                    onConfirmDetailsRequested(event.moduleData)
                }
            }
        }
        // Every secondary click hides the card here and at once, while the failure is cleared in
        // the background by onDismissErrorRequested.
        if (event is CardViewItemEvent.SecondaryButtonClicked) {
            when (event.cardConfig.data) {
                is MedicationProgressIndicationState.Error -> onDismissErrorRequested()
            }
            pushDismissCardState()
        }
    }

    /**
     * Clears the stored failure and hides the error card first, then picks where to send the user.
     */
    private fun onTryAgainRequested(event: CardViewItemEvent) {
        onDismissErrorRequested()
        this@MedicationScanStatusCardPresenter.retryAddMedications(event.moduleData)
    }

    /**
     * Asks the hosting module to open the medications view for this person, where the unconfirmed
     * scanned medications can be reviewed.
     */
    private fun onConfirmDetailsRequested(data: AmaliaModuleData) {
        data.moduleCallback.onModuleActionAsked(ModuleUri.performActionView()
                .forPerson(uri)
                .on("medications")
                .build())
    }

    /**
     * Runs on the main scope, so the failure is cleared on the person before the card is hidden
     * within the same coroutine.
     */
    private fun onDismissErrorRequested() {
        this.mainScope.launch {
            val person = currentPerson
            person.dismissScanFailure()
            this@MedicationScanStatusCardPresenter.pushDismissCardState()
        }
    }

    /**
     * Reads the status again at click time rather than reusing the state the card was built from.
     */
    private fun retryAddMedications(data: AmaliaModuleData) {
        this.mainScope.launch {
            val status = scanStatus(currentPerson)
            // Falls back to the manual add page when the camera is unavailable, there is no
            // status, or the status is not active. For example, with the camera available and
            // mActive false, the add page opens instead of the scanner.
            if (moduleSettings.isCameraNotAvailable() || status == null || status.mActive.not()) {
                openMedicationAddPage(data)
                return@launch
            }
            openMedicationScanner(data)
        }
    }

    /**
     * Shares the person uri, "Dashboard" source and "medications" target with
     * openMedicationScanner; only the requested action differs.
     */
    private fun openMedicationAddPage(data: AmaliaModuleData) {
        data.moduleCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                .withSource("Dashboard")
                .forPerson(uri)
                .on("medications")
                .build())
    }

    private fun openMedicationScanner(data: AmaliaModuleData) {
        data.moduleCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                .withSource("Dashboard")
                .forPerson(uri)
                .on("medications")
                .build())
    }
}
