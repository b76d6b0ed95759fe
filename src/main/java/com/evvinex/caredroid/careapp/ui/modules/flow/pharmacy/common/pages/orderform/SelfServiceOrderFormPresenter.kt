package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.orderform

import androidx.lifecycle.LifecycleOwner
import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.events.sync.PharmacyOrdersSyncEvent
import com.evvinex.caredroid.careapp.model.ConsentGrant
import com.evvinex.caredroid.careapp.model.ConsentText
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PharmacyOrder
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.model.StringList
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.EvviNexPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.HumanaPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.LocalOrderDataChangedEvent
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Pharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.SamsClubPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.CardValidator
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.CardValidator.CardEntityCheckState
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo.ScanType
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [SelfServiceOrderFormPresenter] handles the self-service pharmacy order form: loading its data,
 * checking the required cards and submitting the order.
 */
internal class SelfServiceOrderFormPresenter(
    var pharmacy: Pharmacy
) : BasePersonCareDroidPresenter(true) {

    /**
     * Filled once per view binding, from the pharmacy held at that moment; reading it before
     * onBindViewLifecycleOwner has run throws, because the property is lateinit.
     */
    private lateinit var cardValidators: List<CardValidator>

    /**
     * Only Medication changes reach onContentChanged, so edits to other cached models never reload
     * the form on their own.
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> {
        return listOf(Medication::class.java)
    }

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)

        // This has to come after super.onBindViewLifecycleOwner, since createCardValidator checks
        // that viewLifecycleOwner is already set.
        cardValidators = loadCardValidators()
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            // Any other model class is ignored here, even if observableModels is widened later.
            Medication::class.java -> loadData()
        }
    }

    override fun onPersonChanged(person: Person) {
        if (currentPerson.customerDetail == null) {
            CustomerDetail(personId = currentPerson.id,
                personLocalId = currentPerson.localId)
        }

        // Reloading makes the medication and consent queries run against the person who is now
        // current.
        loadData()
    }

    override fun onPersonInitialized(person: Person) {
        if (currentPerson.customerDetail == null) {
            CustomerDetail(personId = currentPerson.id,
                personLocalId = currentPerson.localId)
        }

        // This runs the same reload as a person change, so the first person also gets the form
        // data pushed.
        loadData()
    }

    @Subscribe
    fun onPharmacyChanged(event: LocalOrderDataChangedEvent.PharmacyChanged) {
        // The new pharmacy picks the consent code in loadData and the fulfillmentPharmacy written
        // at submit; cardValidators are not rebuilt here.
        pharmacy = event.pharmacy
        loadData()
    }

    @Subscribe
    fun onPharmacyOrderSynced(event: PharmacyOrdersSyncEvent) {
        // Any non-null result counts as a failed sync. The state carries the server's error text
        // when the cause is an UnprocessableEntityException, and a generic message otherwise.
        event.result?.let { result ->
            val message = when (val cause = result.cause) {
                is UnprocessableEntityException -> {
                    cause.mRestStatus.errorsAsString
                }
                else -> {
                    getString(R.string.error_something_went_wrong)
                }
            }

            pushState(SelfServiceOrderFormState.SubmitFailed(message))
        }
        // Success is pushed only for an event with no result and progress of exactly 100. Progress
        // events in between push nothing.
        if (event.result == null && event.progress == 100) {
            pushState(SelfServiceOrderFormState.SubmitSuccess)
        }
    }

    /**
     * This method will load data required to populate the view
     */
    fun loadData() {
        // The load runs on the IO pool, so pushState is called from that background thread rather
        // than the main thread.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // The query matches rows on person_local_id, then filters in memory. Given A
            // orderable, B neither orderable nor new, and C new, the list holds A and C.
            val orderableMedications = Content.get().getSyncableDao(Medication::class.java, false).queryBuilder().apply {
                where().eq("person_local_id", currentPerson.localId)
            }.query().filter {
                it.isOrderable || it.isNew
            }

            // Only EvviNexPharmacy and SamsClubPharmacy have a consent text code. Other
            // pharmacies load with a null consent entry, and the form shows no consent.
            val consentTextEntry = when (pharmacy) {
                EvviNexPharmacy -> ConsentText.CODE_CZ_PHARMACY_ORDER_FLOW
                SamsClubPharmacy -> ConsentText.CODE_SAMS_PHARMACY_ORDER_FLOW
                else -> null
            }?.let {
                // queryForFirst gives null when no ConsentText row has this code, so even these
                // two pharmacies can load with no consent.
                Content.get().getSyncableDao(ConsentText::class.java, false).queryBuilder().apply {
                    where().eq("code", it)
                }.queryForFirst()
            }

            // This single state carries the person, the filtered medications and the optional
            // consent together.
            pushState(SelfServiceOrderFormState.OrderFormDataLoaded(currentPerson, orderableMedications, consentTextEntry))
        }
    }

    /**
     * Humana gets an insurance check, EvviNex a driver licence check and SamsClub none, so
     * ensureCardsUploaded returns true at once for SamsClub. Any other pharmacy throws while the
     * view is being bound.
     */
    private fun loadCardValidators() = when {
        pharmacy == HumanaPharmacy -> listOf(
            createCardValidator(
                ScanType.INSURANCE_SCAN))
        pharmacy == EvviNexPharmacy -> listOf(
            createCardValidator(
                ScanType.DRIVER_LICENCE_SCAN
            )
        )
        pharmacy == SamsClubPharmacy -> listOf()

        else -> throw NoWhenBranchMatchedException()
    }

    private fun createCardValidator(type: ScanType): CardValidator {
        // This check stops a validator from being built before the parent has a view lifecycle to
        // share.
        check(viewLifecycleOwner != null) { "The parent presenter must be bound to a view delegate." }
        return CardValidator(type).also {
            // Registering the validator as a child presenter lets it follow this presenter's
            // lifecycle. It is then initialized with the same context and saved state handle.
            childPresenters.add(it)
            it.initializePresenter(applicationContext, savedStateHandle)
        }
    }

    /**
     * This method should run through the [CardValidator]s and ensure that the ones that are needed for
     * the submission flow are uploaded.
     *
     * @return Returns true if all of the submitted cards are present and no additional synchronization
     * is needed for submission to continue.
     */
    internal fun ensureCardsUploaded(): Boolean {
        // The flag starts true and only blocking states clear it. The loop never stops early, so
        // every validator is checked and logged.
        var allUploaded = true

        cardValidators.forEach { cardValidator ->
            when (val state = cardValidator.validateCardState(currentPerson)) {
                is CardEntityCheckState.CardUploaded -> {
                    // no op
                }
                is CardEntityCheckState.CardUploadPending -> {
                    Jalvibex.log("Attempted submit: ${cardValidator.scanType.name} is CardUploadPending ",
                        JalvibexLogLevel.Debug)
                    // A pending upload blocks submission without filing a bug report, since the
                    // upload may still complete.
                    allUploaded = false
                }
                is CardEntityCheckState.CardUploadFailure -> {
                    Jalvibex.log("Attempted submit: ${cardValidator.scanType.name} is CardUploadFailure ",
                        JalvibexLogLevel.Debug)
                    allUploaded = false
                    // A failed upload also files a bug report that holds the REST error text and
                    // the HTTP code.
                    CareDroidBugReport.report(
                        Exception("Card upload failed: ${state.restStatus.errorsAsString}\n" +
                            "HTTP Code: ${state.restStatus.httpCode}")
                    )
                }
                is CardEntityCheckState.CardMissing -> {
                    Jalvibex.log("Attempted submit: ${cardValidator.scanType.name} is CardMissing ",
                        JalvibexLogLevel.Debug)
                    // Missing cards only block submission for insurance scans outside
                    // EvviNexPharmacy. A missing driver licence, which is the only validator
                    // EvviNexPharmacy gets, falls through both branches and leaves allUploaded
                    // unchanged.
                    if (pharmacy == EvviNexPharmacy && cardValidator.scanType == ScanType.INSURANCE_SCAN) {
                        // no op
                    } else if (pharmacy != EvviNexPharmacy && cardValidator.scanType == ScanType.INSURANCE_SCAN) {
                        // For example, a missing insurance card for HumanaPharmacy blocks
                        // submission and files a report.
                        allUploaded = false
                        CareDroidBugReport.report(
                            Exception("Unable to find card. Was the card created " +
                                "in the first place?")
                        )
                    }
                }
            }
        }

        // The value is true when no validator reported a blocking state, including when the list
        // is empty.
        return allUploaded
    }

    /**
     * This method should be invoked when the submission is initially triggered. It saves the person's
     * data, associates a [ConsentGrant] if applicable, marks the [PharmacyOrder] as draft == false and
     * triggers a sync.
     */
    fun submit(medications: List<Medication>, consentText: ConsentText? = null) {
        // Connectivity is checked once, before anything is written. When offline, no data is saved
        // and the form gets the internet error.
        when (hasNetworkConnectivity()) {
            true -> {
                // The person's contact, dossier, settings and customer detail are saved before the
                // card check. They stay saved, with the customer detail marked non-draft, even
                // when the check then blocks submission.
                CoroutineScope(IO_POOL_DISPATCHER).launch {
                    // Contact, Dossier, Settings, CustomerDetail save
                    Content.get().getSyncableDao(Contact::class.java, false).createOrUpdate(currentPerson.contact)
                    Content.get().getSyncableDao(Dossier::class.java, false).createOrUpdate(currentPerson.dossier)
                    Content.get().getSyncableDao(Settings::class.java, false).createOrUpdate(currentPerson.settings)
                    currentPerson.customerDetail.setIsDraft(false)
                    Content.get().getSyncableDao(CustomerDetail::class.java, false).createOrUpdate(currentPerson.customerDetail)

                    // The card check runs on this IO coroutine, so validateCardState is called off
                    // the main thread.
                    when (ensureCardsUploaded()) {
                        true -> {
                            // Continue submission of pharmacy data
                            // Find the new order of this person or create one
                            val pharmacyOrder = Content.get().getSyncableDao(PharmacyOrder::class.java, false).queryBuilder().apply {
                                where().eq("person_local_id", currentPerson.localId).and().eq("is_new", true)
                            }.queryForFirst() ?: PharmacyOrder(personLocalId = currentPerson.localId)

                            // A grant is written only when a consent text was passed. An existing
                            // grant is looked up by person alone and saved unchanged, while a new
                            // one links to this consent text's id.
                            consentText?.let { consentText ->
                                // If there is an active ConsentText selected, set associated ConsentGrant
                                val consentGrant = Content.get().getSyncableDao(ConsentGrant::class.java, false).queryBuilder().apply {
                                    where().eq("person_local_id", currentPerson.localId)
                                }.queryForFirst() ?: ConsentGrant(
                                    personLocalId = currentPerson.localId,
                                    personId = currentPerson.id,
                                    consentTextId = consentText.id)

                                Content.get().getSyncableDao(ConsentGrant::class.java, false).createOrUpdate(consentGrant)
                            }

                            // mapNotNull drops medications without a server id. A new medication
                            // that has only a client ref id is listed only in
                            // pendingMedicationClientRefIds below.
                            pharmacyOrder.requestedMedicationIds = StringList(
                                medications
                                    .mapNotNull { it.id }
                            )
                            // Medications without a clientRefId are left out of this list, and an
                            // empty input gives empty lists in both fields.
                            pharmacyOrder.pendingMedicationClientRefIds = StringList(
                                medications
                                    .mapNotNull { it.clientRefId }
                            )

                            // The fulfillment pharmacy comes from the field's current value, which
                            // onPharmacyChanged may have replaced after the validators were built.
                            pharmacyOrder.fulfillmentPharmacy = pharmacy.fulfillmentPharmacy
                            // A non-draft order is what gets saved next, followed by the sync
                            // request. This presenter learns the outcome only through
                            // onPharmacyOrderSynced.
                            pharmacyOrder.setIsDraft(false)

                            // Save the order
                            Content.get().getSyncableDao(PharmacyOrder::class.java, false).createOrUpdate(pharmacyOrder)

                            // Sync.
                            UiUtils.sync(
                                applicationContext,
                                currentPerson.localId,
                                65
                            )
                        }
                        else -> {
                            // Submission, unfortunately cannot continue
                            pushState(SelfServiceOrderFormState.SubmitFailed(
                                getString(
                                    R.string.module_pharmacy_partner_error_card_upload_pending_resolution
                                )
                            ))
                        }
                    }
                }
            }
            else -> {
                // Alert the UI that no work can be performed without a network connection
                pushState(SelfServiceOrderFormState.SubmitFailed(getString(R.string.error_check_internet)))
            }
        }
    }

}
