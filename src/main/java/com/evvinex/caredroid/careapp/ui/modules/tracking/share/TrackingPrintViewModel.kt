/*
 * Requests one person's samples of a given tracker type and date range through a background API
 * service, then, once that request finishes, reads the matching samples from the local database
 * and publishes them through LiveData. fetch tags the request with a fresh token.
 * onApiServiceSyncChanged, registered on the event bus in init, reacts only to the finished event
 * carrying that token: it runs prepareResult on the IO dispatcher and sets the LiveData on the UI
 * dispatcher. The query travels as serialized arguments under key 42 and is rebuilt from the
 * event. onCleared cancels pending work and unregisters from the bus.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import app.util.SharedHelpers
import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SamplesQuery
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.SampleApi
import com.evvinex.caredroid.careapp.service.apiservice.ApiService
import com.evvinex.caredroid.careapp.service.sync.connectors.SamplesConnector
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import java.sql.SQLException
import java.util.ArrayList
import java.util.UUID

class TrackingPrintViewModel : BaseAndroidViewModel() {

    val resultLiveData = MutableLiveData<Result>()
    /**
     * Stays -1 until fetch runs, then holds a hash of a random UUID, so events from other requests
     * do not match.
     */
    var apiServiceToken = -1L
    /**
     * Only the latest result job is kept, and a newer finished event cancels the previous one.
     */
    private var handleEventJob: Job? = null

    override fun onCleared() {
        super.onCleared()

        handleEventJob?.cancel()
        EventProvider.BUS.unregister(this)
    }

    fun fetch(localId: Long, trackerType: String, start: LocalDate, end: LocalDate) {
        val apiQuery = SamplesConnector.getSamplesQuery(start, end, trackerType)
        val syncParameters = SyncParameters.create()
        // prepareResult reads the same key 42 from the event to rebuild this query.
        syncParameters.setArguments(42, apiQuery.serialize())
        apiServiceToken = UUID.randomUUID().toString().hashCode().toLong()

        val builder = ApiService.moduleApiGet()
        builder.mModuleApiClass = SampleApi::class.java
        builder.mPersonLocalId = localId
        builder.syncParameters(syncParameters)
        builder.mToken = apiServiceToken
        builder.build().enqueue(application)
    }

    @Subscribe
    fun onApiServiceSyncChanged(event: ApiServiceEvent<*>) {
        // Events with another token, and events sent while the sync is still running, are ignored.
        if (apiServiceToken == event.mToken && !event.mIsSyncing) {
            handleEventJob?.cancel()
            handleEventJob = CoroutineScope(IO_POOL_DISPATCHER).launch {
                val result = prepareResult(event)
                withContext(UI_DISPATCHER) {
                    resultLiveData.value = result
                }
            }
        }
    }

    fun prepareResult(event: ApiServiceEvent<*>): Result {
        // A non-null mResult returns an empty, unsuccessful Result without querying the database.
        if (event.mResult == null) {
            val samplesQuery = SamplesQuery.deserialize(event.mSyncParameters.getArguments(42))
            val queryBuilder = SharedHelpers.queryBuilderFor(Sample::class.java)
            // Filter by person local Id
            val where = queryBuilder.where().eq("person_local_id", event.mLocalId).and()
            // Filter deleted
            SharedHelpers.andBoolEq(false, where.ge("timestamp", samplesQuery.startQuery).and().le("timestamp", samplesQuery.endQuery).and(), "is_deleted")
                    .eq("type", samplesQuery.type)
            // Sort by millis
            queryBuilder.orderBy("millis", false)
            // Rows must match the person, fall within the inclusive start–end timestamp range, not
            // be deleted and have the requested type, and are ordered newest millis first.
            try {
                val samples = queryBuilder.query()
                SampleUtils.bindMeasurements(samples)
                return Result(samples, true)
            } catch (e: SQLException) {
                // A failed query yields an empty, unsuccessful result
            }
            return Result(ArrayList(), false)
        } else {
            return Result(ArrayList(), false)
        }
    }

    /**
     * Defaults to an empty, unsuccessful result.
     */
    class Result(
            var samples: List<Sample> = ArrayList(),
            var isSuccess: Boolean = false
    )

    init {
        /**
         * The bus delivers events to this instance from here until onCleared unregisters it.
         */
        EventProvider.BUS.register(this)
    }
}
