/*
 * Holds one process-wide table of tracker definitions, conditions and per-tracker data types,
 * loaded once when the instance is constructed. Trackers come from TrackingResources sorted by
 * their localized title, conditions from one raw JSON resource, and data types from another raw
 * JSON resource matched to trackers by type. createInstance must succeed before getInstance is
 * called. Creation and some reads synchronize on the shared companion lock.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking

import android.content.Context
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleType
import com.evvinex.caredroid.careapp.utils.ListProcessor
import java.io.InputStreamReader
import java.util.TreeMap
import org.apache.commons.io.IOUtils

class TrackingRegistry(private val mContext: Context) {
    /**
     * Insertion order is kept, so iteration follows the title order produced by the sorted map
     * during loading.
     */
    private val mTrackers: MutableMap<String, Tracker> = LinkedHashMap()
    /**
     * Keyed by each condition's type; a later entry with the same type replaces an earlier one.
     */
    private val mConditions: MutableMap<String, Condition> = HashMap()

    companion object {
        private const val TAG = "TrackingRegistry"

        const val DEFAULT = "default"

        private val sLock = Any()

        private var sInstance: TrackingRegistry? = null

        @JvmStatic
        fun createInstance(context: Context): TrackingRegistry? {
            // If construction throws, the failure is reported, null is returned and sInstance
            // stays null, so a later call tries again.
            synchronized(sLock) {
                if (null == sInstance) {
                    try {
                        sInstance = TrackingRegistry(context)
                    } catch (exception: Exception) {
                        CareDroidBugReport.report("Failed to create the tracking registry", exception)
                    }

                }
                return sInstance
            }
        }

        @JvmStatic
        fun getInstance(): TrackingRegistry = synchronized(sLock) {
                // Throws NullPointerException if createInstance has not yet produced an instance.
                sInstance!!
            }
    }

    init {
        EventProvider.BUS.register(this)
        loadTrackingRegistryInfo()
    }

    private fun loadTrackingRegistryInfo() {
        mTrackers.clear()
        mConditions.clear()

        // Trackers
        val loaded = TrackingResources.TRACKERS
        // Compares keys by localized title, lowercased with spaces removed, e.g. "Blood Pressure"
        // becomes "bloodpressure". Two keys with equal normalized titles compare as equal, so the
        // map keeps only one of them.
        val map = TreeMap<String, TrackingResources.TrackerInfo>({ firstType, secondType ->
            val t1 = TrackingResources.TRACKERS[firstType]
            val t2 = TrackingResources.TRACKERS[secondType]

            val n1 = mContext.getString(t1!!.mTitleResId).toLowerCase().replace(" ", "")
            val n2 = mContext.getString(t2!!.mTitleResId).toLowerCase().replace(" ", "")
            n1.compareTo(n2)
        })
        map.putAll(loaded)

        for (entry in map.entries) {
            val info = entry.value
            val tracker = Tracker(
                    entry.key, info.mTitleResId, info.mIconResId, info.mDescriptionResId, info.mInfoProvider)

            mTrackers[entry.key] = tracker
        }

        // Conditions
        var reader: InputStreamReader = InputStreamReader(mContext.resources.openRawResource(R.raw.tracking_conditions))
        // The file is expected to be a JSON array of Condition objects.
        val conditions = GsonFactory.getCacheFactory().fromJson(reader, Array<Condition>::class.java)
        for (condition in conditions) {
            mConditions[condition.type] = condition
        }
        IOUtils.closeQuietly(reader)

        // Data
        reader = InputStreamReader(mContext.resources.openRawResource(R.raw.tracking_correlations))
        val configuration = GsonFactory.getModelsFactoryDeserializer().fromJson(reader, SampleType.Configuration::class.java)
        // Types with no matching tracker are skipped.
        for (type in configuration.types) {
            val tracker = mTrackers[type.type]
            if (null != tracker) {
                tracker.setDataTypes(type.dataTypes)
            }
        }
        IOUtils.closeQuietly(reader)
    }

    val allTrackers: List<Tracker>
        get() = synchronized(sLock) {
            // Returns a copy, so callers can iterate it while the registry is used elsewhere.
            ArrayList(mTrackers.values)
        }

    val allTrackersType: List<String>
        get() = synchronized(sLock) {
            // Reads through the singleton rather than this instance; the nested lock on sLock is
            // reentrant, so getInstance does not block here.
            ListProcessor.on(getInstance().allTrackers).map { input -> input.type }.asList()
        }

    fun getTracker(type: String): Tracker? {
        return mTrackers[type]
    }

    fun getCondition(source: String): Condition? {
        synchronized(sLock) {
            return mConditions[source]
        }
    }

    fun getDefaultCondition(): Condition? {
        return getCondition(DEFAULT)
    }

    fun isSupported(type: String): Boolean {
        return mTrackers.containsKey(type)
    }

    fun getEnumName(type: String, key: String): String? {
        // Both the type and the key feed the canonical lookup name; null is returned when no
        // string resource is mapped to it.
        val canonical = TrackingResources.name(type, key)
        val res = TrackingResources.ENUM_VALUES[canonical]
        return if (null == res) null else mContext.getString(res)
    }

    fun getMeasurementName(type: String, key: String): String? {
        val canonical = TrackingResources.name(type, key)
        val res = TrackingResources.MEASUREMENT_NAMES[canonical]
        return if (null == res) null else mContext.getString(res)
    }

    fun getGraphColor(position: Int): Int {
        val colors = TrackingResources.GRAPH_COLORS
        // Wraps around the palette, e.g. with 5 colors position 7 gives index 2; position is
        // expected to be non-negative.
        val index = position % colors.size
        return mContext.resources.getColor(colors[index])
    }

    val targetColor: Int
        get() = mContext.resources.getColor(R.color.cz_green_500)
}
