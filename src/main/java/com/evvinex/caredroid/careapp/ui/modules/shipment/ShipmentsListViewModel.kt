/*
 * Loads a person's shipments through an Apollo GraphQL query and publishes the result, the account
 * status and a view state as live data. Reading shipmentsLiveData for the first time starts the
 * first fetch, and fetchNetwork later forces a network-only refresh when the device is online.
 * FetchCallback turns Apollo responses and failures into success or failure lambdas, and fetch
 * maps them to view states. Failures are bug-reported unless the device has no network. The view
 * model registers on the event bus when created, so a push sync aimed at the shipment center
 * triggers a refresh, and it unregisters in onCleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.processQueryResult
import com.evvinex.caredroid.ktx.whenLoggable

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloCallback
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.apollographql.apollo.exception.ApolloHttpException
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.shipment.Shipments
import com.evvinex.caredroid.careapp.model.shipment.accountStatus
import com.evvinex.caredroid.careapp.service.FcmListenerService
import com.evvinex.caredroid.careapp.service.executor.ApolloExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.ChimeraServerException
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException
import com.evvinex.caredroid.careapp.service.executor.exception.NoNetworkException
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.chimera.ShipmentsQuery
import com.squareup.otto.Subscribe

class ShipmentsListViewModel(val person: Person) : BaseAndroidViewModel() {
    /**
     * Lazy, so the query only runs once something first reads shipments. The callback posts
     * through a main-looper Handler, so the value is set after this initializer returns.
     */
    val shipmentsLiveData : MutableLiveData<Shipments> by lazy {
        MutableLiveData<Shipments>().also {
            fetch()
        }
    }
    /**
     * Set from the same response as shipments on each successful fetch.
     */
    val accountStatusLiveData = MutableLiveData<ShipmentsQuery.AccountStatus>()

    fun fetch(networkOnly: Boolean = false) {
        // Observers see Fetching before the query is even built.
        viewStatusLiveData.value = ViewStateChange.Fetching

        val query = ShipmentsQuery.builder()
                .personId(person.id)
                .build()

        val callback = FetchCallback(onSuccess = { data ->
            shipmentsLiveData.value = Shipments(data)
            accountStatusLiveData.value = data.accountStatus()
            viewStatusLiveData.value = ViewStateChange.FetchSuccess
        }, onFailure = { e ->
            if (e is NoNetworkException) {
                viewStatusLiveData.value = ViewStateChange.NoNetwork
            } else {
                CareDroidBugReport.report(e)
                viewStatusLiveData.value = ViewStateChange.Error(getString(R.string.error_something_went_wrong))
            }
        })

        ApolloExecutor.getInstance()
                .client
                .query(query)
                .responseFetcher(if (networkOnly) ApolloResponseFetchers.NETWORK_ONLY else ApolloResponseFetchers.CACHE_AND_NETWORK)
                .enqueue(ApolloCallback(callback, Handler(Looper.getMainLooper())))
    }

    fun fetchNetwork() {
        // Checked first so an offline refresh shows NoNetwork at once instead of failing the
        // query.
        if (NetworkController.getInstance().isOnline)
            fetch(true)
        else
            viewStatusLiveData.value = ViewStateChange.NoNetwork
    }

    fun hasPastShipments() : Boolean {
        // Before the first response the value is null, and null is what gets checked.
        return isPresent(shipmentsLiveData.value?.pastShipments)
    }

    fun hasUpcomingShipments() : Boolean {
        return isPresent(shipmentsLiveData.value?.upcomingShipments)
    }

    fun shipmentsOnHold(): Boolean {
        // Reads as not on hold until data has loaded.
        return shipmentsLiveData.value?.patientOnHold ?: false
    }

    /**
     * Adapts Apollo's callback to two lambdas, with every failure turned into an Exception for
     * onFailure.
     */
    class FetchCallback(
            val onSuccess: ((ShipmentsQuery.Data) -> Unit),
            val onFailure: ((Exception) -> Unit)
    ) : ApolloCall.Callback<ShipmentsQuery.Data>() {

        override fun onResponse(response: Response<ShipmentsQuery.Data>) {
            if (response.hasErrors()) {
                // GraphQL errors in an otherwise delivered response are wrapped, reported and sent
                // down the failure path.
                val exception = ChimeraServerException(response.errors())
                CareDroidBugReport.report(exception)
                processQueryResult(FailureResult(exception), onSuccess, onFailure)
            } else {
                // With no errors the data is assumed present, and a null data here throws.
                SuccessResult(response.data()!!).let { result ->
                    onSuccess(result.result)
                }
            }
        }

        override fun onFailure(e: ApolloException) {
            // Offline: reported as a missing network
            if (!NetworkController.getInstance().isOnline) {
                // Being offline wins over the exception type, so fetch shows NoNetwork and does
                // not bug-report.
                processQueryResult(FailureResult(NoNetworkException()), onSuccess, onFailure)
                return
            }

            when (e) {
                is ApolloHttpException -> {
                    // Builds a server exception from the raw HTTP response, or falls back to a
                    // ClientException carrying the status code, for example "Unhandled http error:
                    // 500".
                    HttpExecutor.getInstance().getServerException(HttpResponse(e.rawResponse()))
                            ?: ClientException("Unhandled http error: ${e.code()}")
                }
                else -> {
                    // Non-HTTP failures are reported and passed on as they are, and the return
                    // skips the block below.
                    CareDroidBugReport.report(e)
                    processQueryResult(FailureResult(e), onSuccess, onFailure)
                    return
                }
            }.let { serverException ->
                whenLoggable("CZApollo", "CZApollo", serverException.message!!)
                // Posting runs the failure handler on a later main-looper turn.
                Handler(Looper.getMainLooper()).post {
                    processQueryResult(FailureResult(serverException), onSuccess, onFailure)
                }

                // The cast holds because only the HTTP branch reaches this block.
                Jalvibex.log((e as ApolloHttpException).message(), JalvibexLogLevel.Debug)
                CareDroidBugReport.report(serverException)
            }
        }
    }

    @Subscribe
    internal fun onGcmActionReceived(action: FcmListenerService.FcmAction.Propagation) {
        // Only pushes whose sync targets include the shipment center cause a refetch.
        if (action.syncTargets.contains("shipment_center")) {
            fetchNetwork()
        }
    }

    init {
        // Registered for the view model's whole life, so pushes can arrive before any fetch.
        EventProvider.BUS.register(this)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering stops the bus from delivering pushes to a cleared view model.
        EventProvider.BUS.unregister(this)
    }
}
