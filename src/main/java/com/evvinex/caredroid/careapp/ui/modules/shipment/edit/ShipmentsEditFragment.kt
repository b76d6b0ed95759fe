/*
 * Lets the user request stop fills for a shipment's medications. Once the current person loads, a
 * ShipmentsEditViewModel is built for the shipment id taken from this fragment's uri. Its model
 * LiveData renders the shipment into an eligible list and an ineligible list, and its view-state
 * LiveData drives the progress indicator, error handling and exit. Saving needs changes in the
 * eligible adapter and a network connection, then a confirmation dialog, before mutations run. On
 * success the adapter's stop-fill flags are copied into editableShipment, and the result is posted
 * to the shared ShipmentModifierViewModel. renderView must have run before save or cancel, because
 * both read editableShipment.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment.edit

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.createDialerUri
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.longToast
import com.evvinex.caredroid.ktx.snackbarWhenOffline
import com.evvinex.caredroid.ktx.toast
import butterknife.BindString
import butterknife.BindView
import butterknife.OnClick
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.shipment.Shipment
import com.evvinex.caredroid.careapp.model.shipment.ShipmentMedication
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.common.viewmodel.persistentViewModelProvider
import com.evvinex.caredroid.careapp.ui.common.viewmodel.viewModelProvider
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.BaseGraphQlEditFragment
import com.evvinex.caredroid.careapp.ui.modules.shipment.ShipmentModifierViewModel
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.evvinex.caredroid.careapp.utils.DateUtils

class ShipmentsEditFragment : BaseGraphQlEditFragment<Shipment>(), ModuleCallback {
    /**
     * Carries this screen's result out when it closes: the edited shipment, or null when nothing
     * should be replaced.
     */
    private val shipmentModifierViewModel: ShipmentModifierViewModel by persistentViewModelProvider { ShipmentModifierViewModel() }

    @BindView(R.id.module_shipment_first_dose)
    lateinit var firstDose: TextView
    @BindView(R.id.module_shipment_address)
    lateinit var shippingAddress: TextView
    @BindView(R.id.module_shipment_progress_bar)
    lateinit var progressBar: SwipeRefreshLayoutExt
    @BindView(R.id.module_shipment_edit_eligible_title)
    lateinit var eligibleItemsTitle: TextView
    @BindView(R.id.module_shipment_medications_eligible_list)
    lateinit var eligibleMedicationsList: StaticListView
    @BindView(R.id.module_shipment_edit_ineligible_title)
    lateinit var inEligibleItemsTitle: TextView
    @BindView(R.id.module_shipment_medications_ineligible_list)
    lateinit var inEligibleMedicationsList: StaticListView

    @BindString(R.string.no_internet_message_error)
    lateinit var noInternetMessage: String

    /**
     * Kept so that a repeated save dismisses the earlier dialog before showing a new one.
     */
    private var confirmDialog: AlertDialog? = null

    /**
     * Built with true; its data and requestedChanges are the only source of the user's edits when
     * saving.
     */
    internal lateinit var eligibleMedicationAdapter: ShipmentEditAdapter
    /**
     * Built with false; it only displays medications, and nothing reads it when saving.
     */
    internal lateinit var inEligibleMedicationAdapter: ShipmentEditAdapter


    lateinit var shipmentEditViewModel: ShipmentsEditViewModel
    /**
     * Assigned in renderView; applyRequestedChangesToShipment mutates its medications in place.
     */
    lateinit var editableShipment: Shipment

    override fun getLayoutId() = R.layout.fragment_module_shipment_edit

    private fun applyAdapters() {
        eligibleMedicationAdapter = ShipmentEditAdapter(requireContext(), true)
        eligibleMedicationsList.adapter = eligibleMedicationAdapter
        inEligibleMedicationAdapter = ShipmentEditAdapter(requireContext(), false)
        inEligibleMedicationsList.adapter = inEligibleMedicationAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        // Adapters exist before any model arrives, so renderMedicationsView can always feed them.
        applyAdapters()
        progressBar.isLocked = true
        return root
    }

    override fun observeCurrentPerson() = true

    override fun onCurrentPersonLoaded(person: Person) {
        // The view model is created only here, because it needs the loaded person and the shipment
        // id; .value forces the lazy provider. Both observers are tied to the view lifecycle and
        // ignore null values.
        shipmentEditViewModel = viewModelProvider { ShipmentsEditViewModel(person, shipmentId()) }.value
        shipmentEditViewModel.modelLiveData.observe(viewLifecycleOwner, Observer { shipment ->
            if (shipment != null) renderView(shipment)
        })
        shipmentEditViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer { viewStateChange ->
            if (viewStateChange != null) onViewStateChanged(viewStateChange)
        })
    }

    private fun onViewStateChanged(viewStateChange: ViewStateChange) {
        // Progress is shown only while submitting or fetching; every other state hides it and
        // restores touch input.
        when (viewStateChange) {
            is ViewStateChange.Submitting, is ViewStateChange.Fetching -> toggleProgressIndicator(true)
            else -> toggleProgressIndicator(false)
        }

        // A second pass picks the outcome: success exits with the edits, offline only warns, and
        // fatal or ordinary errors leave the screen.
        when (viewStateChange) {
            is ViewStateChange.SubmitSuccess -> applyChangesAndExit(isCancelled = false)
            is ViewStateChange.NoNetwork -> snackbarWhenOffline(message = noInternetMessage)
            is ViewStateChange.FatalError -> closeEditScreen()
            is ViewStateChange.Error -> handleError(viewStateChange.errorMessage)
            else -> {}
        }
    }

    /**
     * Shows the message first, then leaves, so the error is still visible after the screen closes.
     */
    private fun handleError(errorMessage: String) {
        longToast(errorMessage)
        closeEditScreen()
    }

    /**
     * Trace: on save success with requestedChanges true, the edited shipment is posted; on cancel,
     * null is posted even though the flags were still copied into editableShipment.
     */
    private fun applyChangesAndExit(isCancelled: Boolean) {
        applyRequestedChangesToShipment()
        closeEditScreen()
        val updatedShipmentToReplace = when {
            isCancelled -> null
            eligibleMedicationAdapter.requestedChanges -> editableShipment
            else -> null
        }
        shipmentModifierViewModel.shipmentLiveData.postValue(updatedShipmentToReplace)
    }

    //simply take request list from the adapter, and apply those requests to the original object that was passed to us
    private fun applyRequestedChangesToShipment() {
        eligibleMedicationAdapter.data.forEach { adapterStopFillRequest ->
            val requestedShipmentMedication = editableShipment.medications.first { head -> head.parentItemId == adapterStopFillRequest.parentItemId }
            requestedShipmentMedication.clientRequestedStopFill = adapterStopFillRequest.clientRequestedStopFill
        }
    }

    override fun renderView(editableShipment: Shipment) {
        this.editableShipment = editableShipment
        renderMedicationsView()
        renderShipmentAddress(R.string.module_shipments_shipping_address_prefix)
        renderFirstDose()
        snackbarWhenOffline(message = noInternetMessage)
    }

    private fun renderMedicationsView() {
        val eligibleMedications = ArrayList<ShipmentMedication>()
        val inEligibleMedications = ArrayList<ShipmentMedication>()
        // Example: three medications, two with stopFillAllowed true, give two rows in the first
        // list and one in the second.
        editableShipment.medications.forEach { medication ->
            if (medication.stopFillAllowed())
                eligibleMedications.add(medication)
            else
                inEligibleMedications.add(medication)
        }

        //eligible, aka first list:
        eligibleItemsTitle.applyVisibility(eligibleMedications.isNotEmpty())
        eligibleMedicationsList.applyVisibility(eligibleMedications.isNotEmpty())
        eligibleMedicationAdapter.updateShipment(eligibleMedications)

        //ineligible, aka second list:
        inEligibleItemsTitle.applyVisibility(inEligibleMedications.isNotEmpty())
        inEligibleMedicationsList.applyVisibility(inEligibleMedications.isNotEmpty())
        inEligibleMedicationAdapter.updateShipment(inEligibleMedications)
    }

    private fun renderFirstDose() {
        // Visibility follows whether the date is null, but the text is set in both cases.
        firstDose.applyVisibility(editableShipment.firstDoseConsumptionDate != null)
        firstDose.text = getString(R.string.module_shipments_first_dose_taken, DateUtils.formatMMMMd(editableShipment.firstDoseConsumptionDate))
    }

    private fun renderShipmentAddress(patientNameStringResId: Int) {
        // Same pattern as the first dose: hidden when no address is present, and the text is set
        // regardless.
        shippingAddress.applyVisibility(editableShipment.shippingAddress.isPresent())
        shippingAddress.text = getString(patientNameStringResId, editableShipment.shippingAddress)
    }

    override fun onSaveRequested() {
        Analytics.builder()
                .featureUsed("Edit shipment")
                .action("Save edits")
                .trackEvent()

        // Without changes, the save acts as a cancel: it shows a toast and exits with null.
        if (!eligibleMedicationAdapter.requestedChanges) {
            toast(resId = R.string.module_shipments_edit_no_changes_made)
            onCancelRequested()
            return
        } else if (NetworkController.getInstance().isOffline()) {
            snackbarWhenOffline(message = noInternetMessage)
            return
        }

        confirmDialog?.dismiss()
        confirmDialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.module_shipments_dialog_confirm_title)
                .setMessage(R.string.module_shipments_dialog_message)
                .setPositiveButton(R.string.confirm_label) { _, _ -> onSaveDialogConfirmed() }
                .setNegativeButton(R.string.cancel_label) { _, _ -> onSaveDialogCanceled() }
                .show()
    }

    /**
     * Requests come from the eligible adapter's current rows; the outcome arrives later through
     * viewStatusLiveData.
     */
    private fun onSaveDialogConfirmed() {
        val newRequests = eligibleMedicationAdapter.data
        shipmentEditViewModel.createMutationRequests(newRequests)
        shipmentEditViewModel.executePendingMutations()
    }

    private fun onSaveDialogCanceled() {
        // Clears the queued stop fills so that a later confirmation starts fresh; the screen stays
        // open.
        shipmentEditViewModel.pendingStopFills.clear()
        confirmDialog?.dismiss()
    }

    override fun onCancelRequested() {
        Analytics.builder()
                .featureUsed("Edit shipment")
                .action("Cancel edits")
                .trackEvent()

        // Queued stop fills are dropped before exiting, so the null result is not followed by
        // pending mutations.
        shipmentEditViewModel.pendingStopFills.clear()
        applyChangesAndExit(isCancelled = true)
    }

    @OnClick(R.id.module_shipments_edit_contact_us)
    fun onContactUsClicked() {
        // The dialer uri built from the support number string goes to the host callback rather
        // than being started here.
        moduleCallback.onModuleActionAsked(createDialerUri(R.string.module_shipments_edit_contact_support_number))
    }

    /**
     * Helper methods
     */
    private fun toggleProgressIndicator(showProgressIndicator: Boolean) {
        // While progress shows, FLAG_NOT_TOUCHABLE blocks touches on the whole activity window;
        // the else-if branch is reached only when showing.
        val hideProgressIndicator = !showProgressIndicator
        val window = activityOrThrow().window
        if (hideProgressIndicator) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else if (showProgressIndicator) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
        progressBar.isRefreshing = showProgressIndicator
    }

    /**
     * Module actions are forwarded unchanged to this fragment's own callback.
     */
    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    /**
     * The view model is keyed by this id, which is parsed from the uri given to newInstance.
     */
    internal fun shipmentId() = ModuleUri.getEntityIdString(uri)


    companion object {
        // setupInstance stores the uri that shipmentId reads; the result is cast back to this
        // type.
        @JvmStatic
        fun newInstance(uri: Uri) = BaseFragment.setupInstance(ShipmentsEditFragment(), uri) as ShipmentsEditFragment
    }
}
