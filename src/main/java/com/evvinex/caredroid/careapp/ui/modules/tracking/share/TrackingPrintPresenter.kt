/*
 * Exports a person's tracker samples for printing: a range choice, either a dated period or
 * everything, configures the graph parameters and makes the child list presenter sync and load
 * samples. Each SamplesLoaded state from the child is used only after a range has been chosen.
 * That state is turned into chart data, filtered to the chosen dates and written to a CSV in the
 * cache directory, and the CSV path is pushed to the view. The parameters and the range flag are
 * shared between the event handler and the state callback, so a range event must come before
 * loaded samples produce any output.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.childPresenterProviderExt
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerGraphingUtils
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListPresenter
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewEvent
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerViewerListViewState
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.getUnitText
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.ktx.toDateTimeAtEndOfDay
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import com.evvinex.caredroid.ktx.isPresent

class TrackingPrintPresenter : BasePersonCareDroidPresenter(true) {

    /**
     * Created lazily and bound in onBindViewLifecycleOwner; every view event is also forwarded to
     * it.
     */
    private val childPresenter by childPresenterProviderExt { TrackerViewerListPresenter() }

    /**
     * A fixed, non-interactive, unanimated graph setup passed to TrackerGraphingUtils and
     * ChartDataReady; onViewEvent later changes its range fields.
     */
    val parameters = Parameters().apply {
        mGraphOnly = true
        mGraphBackgroundColor = Color.WHITE
        mGraphBestFit = true
        mGraphShowValues = false
        mGraphHideXYAxisValues = false
        mGraphHideAxisLines = false
        mGraphDisallowTouch = true
        mAnimate = false
        mMaxPreviewMeasurementsCount = Long.MAX_VALUE
        mAnalytics = false
    }

    /**
     * Stays false until the first TimePeriodSelected or AllSelected event, so samples loaded
     * before then are ignored.
     */
    private var printerRangeSelected = false

    override fun onBindViewLifecycleOwner(viewLifecycleOwner: LifecycleOwner, person: Person) {
        super.onBindViewLifecycleOwner(viewLifecycleOwner, person)
        childPresenter.bind(viewLifecycleOwner) { childState ->
            if (childState is TrackerViewerListViewState.SamplesLoaded) {
                defaultScope.launch {
                    var samples = childState.samples
                    if (!printerRangeSelected) return@launch

                    // Fake some states for the tracker graph.
                    val sampleReminders = childState.sampleReminders
                    val trackerSettings = childState.trackerSettings
                    val trackingRegistry = TrackingRegistry.getInstance()
                    val entityId = ModuleUri.getEntityIdString(uri)
                    // Throws if no tracker is registered for the entity id taken from the module
                    // uri.
                    val tracker = trackingRegistry.getTracker(entityId)!!
                    val measurementConfig =
                        tracker.infoProvider.getMeasurementConfig(tracker, applicationContext)
                    val utils = TrackerGraphingUtils(
                        parameters,
                        tracker,
                        samples,
                        trackerSettings,
                        applicationContext
                    )
                    val data = utils.produceLineData()
                    val selectedType = measurementConfig.defaultMeasurementType
                    val samplesExist = samples.isNotEmpty()

                    // The chart state is pushed before the fetch checks below, so it uses the
                    // unfiltered samples and is pushed even while fetching continues.
                    pushState(
                        TrackerItemViewState.ChartDataReady(
                            tracker, samples, sampleReminders, trackerSettings,
                            data, parameters, selectedType, true, samplesExist
                        )
                    )

                    // The CSV is built only after the child has stopped fetching and reports every
                    // sample fetched.
                    if (childPresenter.isFetching) return@launch

                    if (!parameters.mRequestAll) {
                        // With a seven-day period, the start is the beginning of the day seven
                        // days before the end date and the end is the last moment of the end date,
                        // so eight calendar days are kept inclusively; mGraphEndDate is null only
                        // after AllSelected, when this branch is skipped.
                        val sDate = parameters.mGraphEndDate
                            .minus(parameters.mGraphPeriod)
                            .toDateTimeAtStartOfDay()
                            .millis
                        val eDate = parameters.mGraphEndDate.toDateTimeAtEndOfDay().millis
                        samples = samples.filter { it.millis in sDate..eDate }
                    }

                    if (!childPresenter.allSamplesFetched) return@launch

                    // An empty range gives NoSamplesFound and no file, which also keeps createCsv
                    // from reading samples[0] of an empty list.
                    if (samples.isEmpty()) {
                        pushState(TrackingPrintViewState.NoSamplesFound)
                        return@launch
                    }

                    // Named cacheDir/entityId_datestamp.csv, so a second export of the same entity
                    // on the same day reuses the same path.
                    val pathToStoreCsv =
                        applicationContext.cacheDir.toString() + "/" + entityId + "_" + DateUtils.getDateStamp(
                            LocalDate.now()
                        ) + ".csv"

                    createCsv(samples, pathToStoreCsv)
                    pushState(TrackingPrintViewState.SamplesLoaded(samples, pathToStoreCsv))
                }
            }
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        // The child sees every event first; the cases below then send it further sync and load
        // requests.
        childPresenter.onViewEvent(event)
        when (event) {
            is TrackingPrintViewEvent.TimePeriodSelected -> {
                printerRangeSelected = true
                val endDate = event.end
                val period = event.period
                parameters.mRequestAll = false
                parameters.mGraphPeriod = period
                parameters.mGraphEndDate = endDate

                // Same start date that the CSV filter computes from mGraphEndDate and
                // mGraphPeriod.
                val startDate = endDate.minus(period)
                childPresenter.onViewEvent(
                    TrackerViewerListViewEvent.SyncSamplesByDate(startDate, endDate)
                )
                childPresenter.loadData()
            }
            is TrackingPrintViewEvent.AllSelected -> {
                printerRangeSelected = true
                parameters.mRequestAll = true
                parameters.mGraphPeriod = null
                parameters.mGraphEndDate = null
                // Set before the sync request and loadData so the child treats this load as a
                // request for all samples.
                childPresenter.allRequested = true
                childPresenter.onViewEvent(TrackerViewerListViewEvent.SyncAllSamples)
                childPresenter.loadData()
            }
        }
    }

    /**
     * Runs on the Default dispatcher and needs a non-empty list, because the tracker is looked up
     * from the first sample's type. An IOException ends the method without writing, and the caller
     * still pushes SamplesLoaded with the path.
     */
    suspend fun createCsv(samples: List<Sample>, csvPath: String) = withContext(Dispatchers.Default) {
        val file: File
        try {
            file = File(csvPath)
            if (!file.exists()) {
                file.createNewFile()
            }

            val content = StringBuilder()
            val trackerRegistry = TrackingRegistry.getInstance()
            val tracker = trackerRegistry.getTracker(samples[0].type)!!
            val types = tracker.dataTypes
            val typeToUnits =
                types.map { it.type to it.getUnitText() }.toMap()
            val infoProvider = tracker.infoProvider
            val measurementTypes =
                infoProvider.getMeasurementConfig(tracker, applicationContext).measurementTypes
            // Header columns follow the tracker's measurement types in order; a type whose unit
            // text is kg is written as the type followed by " (kg)", and a type without unit text
            // is written alone.
            val columns =
                measurementTypes.joinToString(
                    separator = ","
                ) { type ->
                    val unit = typeToUnits[type]
                    "$type${if (unit.isPresent()) " ($unit)" else ""}"
                }
            content.append("timestamp,")
            content.append(columns + "\n")

            // Each row is the timestamp followed by the values in header order, with an empty
            // field where a sample lacks that type.
            samples.forEach { sample ->
                content.append("${sample.timestamp},")
                // If a sample has two measurements of one type, toMap keeps the later value.
                val measurementMap = sample.measurements.map { it.type to it.value }.toMap()
                measurementTypes.joinToString(
                    separator = ","
                ) { type ->
                    measurementMap[type] ?: ""
                }.let { values -> content.append(values + "\n") }
            }

            // A FileWriter without the append flag replaces any earlier contents; close() flushes
            // the buffered content to disk.
            val fstream = FileWriter(file.absoluteFile)
            val output = BufferedWriter(fstream)
            output.write(content.toString())
            output.close()
        } catch (e: IOException) {
            // Ignore in the moment.
        }
    }
}
