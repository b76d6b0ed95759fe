/*
 * Loads one upcoming shipment for a person from cached shipment query data. It turns the
 * medications the client flagged into stop-fill mutations and runs those mutations concurrently.
 * It records the returned request ids in the shipment cache and then reports a view state. Call
 * createMutationRequests before executePendingMutations, because the second method rejects an
 * empty pending set. pendingStopFills is shared: the caller fills it, the background job reads it,
 * and it is cleared on the UI dispatcher once results arrive.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment.edit

import android.annotation.SuppressLint
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.graphql.performStopFillMutation
import com.evvinex.caredroid.careapp.content.graphql.queryCachedData
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.shipment.Shipment
import com.evvinex.caredroid.careapp.model.shipment.ShipmentMedication
import com.evvinex.caredroid.careapp.model.shipment.upcomingShipment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseEditViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.shipment.ShipmentCacheController
import com.evvinex.caredroid.chimera.ShipmentsQuery
import com.evvinex.caredroid.chimera.StopFillMutation
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.evvinex.caredroid.ktx.inBackgroundNotInlined
import com.evvinex.caredroid.ktx.onFailure
import com.evvinex.caredroid.ktx.runSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShipmentsEditViewModel(
    val person: Person,
    val shipmentId: String
) : BaseEditViewModel<Shipment>() {

    /**
     * Rebuilt by each call to createMutationRequests, with one mutation for each flagged
     * medication.
     */
    val pendingStopFills: HashSet<StopFillMutation> = HashSet()

    //region ViewModel

    override fun loadData() {
        inBackgroundNotInlined {
            runSafely {
                val query = ShipmentsQuery.builder().personId(person.id).build()
                // If nothing is cached, the !! throws here, and the failure branch below sets
                // FatalError.
                val shipment = query.queryCachedData()!!.upcomingShipment(shipmentId)

                // LiveData values are set on the UI dispatcher rather than on the background
                // thread that did the lookup.
                withContext(UI_DISPATCHER) {
                    modelLiveData.value = shipment
                    markLoadSuccess()
                }
            }.onFailure {
                withContext(UI_DISPATCHER) {
                    viewStatusLiveData.value = ViewStateChange.FatalError
                }
            }
        }
    }

    //endregion

    //region addStopFillRequest

    private fun addStopFillRequest(shipmentMedication: ShipmentMedication) {
        val mutation = StopFillMutation.builder()
            .personId(person.id)
            .itemId(shipmentMedication.parentItemId)
            .build()

        pendingStopFills.add(mutation)
    }

    //region createMutationRequests

    fun createMutationRequests(medications: List<ShipmentMedication>) {
        // Cleared first so that repeated calls replace the earlier selection instead of adding to
        // it.
        pendingStopFills.clear()

        // Only flagged medications produce a mutation; for example, three medications with two
        // flagged give two mutations.
        medications
            .filter { it.clientRequestedStopFill }
            .forEach {
                addStopFillRequest(it)
            }

    }

    //endregion

    //region executePendingMutations

    @SuppressLint("ApplySharedPref")
    fun executePendingMutations() {
        // Throws IllegalStateException when createMutationRequests added nothing.
        check(pendingStopFills.isNotEmpty()) { "No mutations to perform" }

        viewStatusLiveData.value = ViewStateChange.Submitting

        setJob(CoroutineScope(IO_POOL_DISPATCHER).launch {
            // Each mutation runs in its own async child, so the requests overlap; awaiting the
            // list in order keeps each result paired with its mutation.
            val deferredMutations = pendingStopFills.map { mutation -> async { performStopFillMutation { mutation } } }

            val stopFillResults = deferredMutations
                .map { it.await() }
                .map { currentResult ->
                    StopFillResult(currentResult.mutation,
                        currentResult.data?.stopFill(),
                        currentResult.errors,
                        currentResult.exception)
                }
                .toMutableList()

            // Request ids are saved on the IO thread before the UI is told of the outcome.
            cacheMutationRequestIds(stopFillResults)
            val results = MutationResults(stopFillResults)

            withContext(UI_DISPATCHER) {
                pendingStopFills.clear()

                // Checked in order: full success wins, then a network problem, then server error
                // messages, and otherwise a generic message.
                viewStatusLiveData.value = when {
                    results.stopFillSuccess -> ViewStateChange.SubmitSuccess
                    results.networkIssue -> ViewStateChange.NoNetwork
                    results.errorsPresent -> ViewStateChange.Error(results.allErrorMessages)
                    else -> ViewStateChange.Error(getString(R.string.error_something_went_wrong))
                }
            }
        })
    }

    //endregion

    //region cacheMutationRequestIds

    internal fun cacheMutationRequestIds(results: List<StopFillResult>) {
        // New ids are merged into the ids already stored for this shipment, not written over them.
        val requestIds = ShipmentCacheController.getStopFillRequestIds(shipmentId)
        results.forEach {
            // Only successful results contribute a request id.
            if (it.success) {
                requestIds.add(it.data!!.requestId())
            }
        }
        ShipmentCacheController.setStopFillRequestIds(shipmentId, requestIds)
    }

    //endregion

}
