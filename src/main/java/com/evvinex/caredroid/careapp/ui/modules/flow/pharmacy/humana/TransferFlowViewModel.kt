/*
 * Loads a TransferPharmacyConfig for the current person and submits a pharmacy transfer request,
 * reporting progress through view state changes. On construction it observes the current person
 * once, reads that person's settings on the IO pool and posts a HumanaTransfer built from the
 * eligibility flag to transferConfigLiveData on the UI dispatcher. submitRequest sets Submitting
 * and enqueues a module API post tagged with this instance's token. The outcome arrives later as
 * an ApiServiceEvent on the event bus, where it is matched by token and mapped to a success or
 * failure state. The bus registration made in init is undone in onCleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import androidx.lifecycle.currentPersonLiveData
import android.app.Application
import androidx.lifecycle.MediatorLiveData
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent
import com.evvinex.caredroid.careapp.model.ParcelableWrapper
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.service.api.TransferPharmacyApi
import com.evvinex.caredroid.careapp.service.apiservice.ApiService
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransferFlowViewModel : BaseAndroidViewModel() {

    /**
     * Tags the enqueued request so that onApiServiceSyncChanged can tell this view model's results
     * apart from other requests on the shared bus.
     */
    private val apiRequestToken: Long = this.hashCode().toLong()

    /**
     * Stays empty until the settings query finishes, then receives one configuration value.
     */
    val transferConfigLiveData = MediatorLiveData<TransferPharmacyConfig>()

    init {
        val personLiveData = currentPersonLiveData()
        transferConfigLiveData.addSource(personLiveData) { person ->
            // Only the first person value is needed to load the configuration
            transferConfigLiveData.removeSource(personLiveData)
            // Because the source is removed first, loadData runs at most once per view model even
            // if the person changes later.
            loadData(person!!)
        }
        EventProvider.BUS.register(this)
    }

    private fun loadData(person: Person) {
        // Settings are read off the main thread, and the LiveData write switches back to
        // UI_DISPATCHER because setValue must run on the main thread.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            noThrow {
                val settings = PersonQueryUtil.getSettings(person.localId)
                val isHumanaTransferEligible = settings.isHumanaTransferEligible
                val transfer = HumanaTransfer(isHumanaTransferEligible)
                withContext(UI_DISPATCHER) {
                    transferConfigLiveData.setValue(transfer)
                }
            }.onFailCrash {
                // When the block fails, the screen moves to FatalError instead of waiting for a
                // configuration that will not arrive.
                updateViewState(ViewStateChange.FatalError)
            }
        }
    }

    /**
     * Handle submit request failure & display corresponding message to the user.
     * @param exception request failure cause, never null.
     */
    private fun onSubmitFailure(exception: CareDroidException) {
        val submitFailureMessage: String

        val shouldMoveToSuccessState: Boolean
        val shouldDisplayErrorMessage: Boolean

        // Anything that is not a ServerException with error text falls back to the generic
        // try-again message and is reported as a bug.
        if (exception !is ServerException || exception.mRestStatus.errorsAsString.isBlank()) {
            CareDroidBugReport.report("Unable to handle exception, showing generic toast", exception)
            // Use generic error message without other information
            val tryAgainString = getString(R.string.module_pharmacy_flow_try_again)
            viewStatusLiveData.setValue(ViewStateChange.SubmitFailure(tryAgainString))
        } else {
            // Convert REST API error response into a more user friendly message:
            // - HTTP code 409: we display a success message
            // - HTTP code 422 represents incorrect parameters in the request. In this case, we
            // display the error message provided by the REST API's error response.
            shouldMoveToSuccessState = exception.mRestStatus.httpCode == 409
            shouldDisplayErrorMessage = exception.mRestStatus.httpCode == 422
            submitFailureMessage = exception.mRestStatus.errorsAsString
            if (shouldDisplayErrorMessage) {
                CareDroidBugReport.report(exception)
            }
            // Examples: a 409 shows SubmitSuccess even though the call failed; a 422 with the text
            // "Invalid member" shows that text; a 500 with text still shows only the generic
            // try-again message.
            if (shouldMoveToSuccessState) {
                viewStatusLiveData.setValue(ViewStateChange.SubmitSuccess)
            } else if (shouldDisplayErrorMessage) {
                viewStatusLiveData.setValue(ViewStateChange.SubmitFailure(submitFailureMessage))
            } else {
                val tryAgainString = getString(R.string.module_pharmacy_flow_try_again)
                viewStatusLiveData.setValue(ViewStateChange.SubmitFailure(tryAgainString))
            }
        }
    }

    /**
     * Execute when the offer has been successfully transferred.
     */
    private fun onSubmitSuccess() {
        viewStatusLiveData.setValue(ViewStateChange.SubmitSuccess)
    }

    @Subscribe
    fun onApiServiceSyncChanged(event: ApiServiceEvent<*>) {
        // Acts only while Submitting, only on this instance's token, and only once syncing has
        // finished, so progress events and events after a result has been shown are ignored.
        if (viewStatusLiveData.getValue() == ViewStateChange.Submitting
                && event.mToken == apiRequestToken && !event.mIsSyncing) {
            // A null mResult means the request finished without error.
            if (event.mResult == null) {
                onSubmitSuccess()
            } else {
                onSubmitFailure(event.mResult)
            }
        }
    }

    override fun onCleared() {
        // Unregisters from the bus that init registered with, so events stop reaching a cleared
        // view model.
        EventProvider.BUS.unregister(this)
        super.onCleared()
    }

    /**
     * Transfer offer
     */
    fun submitRequest(request: TransferPharmacyRequest) {
        // When offline, returns without changing the view state or sending anything.
        if (!ensureNetworkConnectivity()) {
            return
        }

        // Submitting must be set before the request is enqueued, or its result event would fail
        // the state check in onApiServiceSyncChanged and be dropped.
        viewStatusLiveData.setValue(ViewStateChange.Submitting)

        // Call the API service
        ApiService.moduleApiPost<Nothing>()
            .moduleApiClass(TransferPharmacyApi::class.java)
            .modelWrapper(ParcelableWrapper.create(request))
            .token(apiRequestToken)
            .personLocalId(request.personId)
            .build()
            .enqueue(getApplication<Application>())
    }

    companion object {

        val TAG: String = TransferFlowViewModel::class.java.simpleName
    }
}
