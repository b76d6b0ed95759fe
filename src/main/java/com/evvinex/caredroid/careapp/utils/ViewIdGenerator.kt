package com.evvinex.caredroid.careapp.utils

import com.evvinex.caredroid.ktx.whenLoggable
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.model.ParceableStringIntegerMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * This class generates ids that we can safely use even after the application has been killed and the activity recreated on
 * system request.
 */
object ViewIdGenerator {

    /**
     * Next id to hand out; starts at 1 so 0 is never returned.
     */
    var viewIds = AtomicInteger(1)

    var viewIdCachedMap = ParceableStringIntegerMap()

    var state: STATE = STATE.INITIALIZED

    /**
     * Returns ids in 1..0x00FFFFFF, wrapping to 1 after the maximum, so ids repeat after 16777215
     * calls.
     */
    fun generateIntervalViewId(): Int {
        while (true) {
            val currentValue = viewIds.get()
            var newValue = currentValue + 1
            if (newValue > 0x00FFFFFF) {
                // reset when > max id value
                newValue = 1
            }
            // Lock-free: if another thread changed the counter since it was read, retry with the
            // new value so no id is handed out twice in one cycle.
            if (viewIds.compareAndSet(currentValue, newValue)) {
                return currentValue
            }
            // else compareAndSet failed, try again
        }
    }

    /**
     * This id is non persisted !
     * The content of the view will not be saved by [android.app.Activity] when it recreates.
     *
     * @return the view id.
     */
    fun generateViewId(): Int {
        val generatedId = ViewIdGenerator.generateIntervalViewId()
        whenLoggable("CZFragmentRefactor", "Generated non-persisted view id: " + generatedId)
        return generatedId
    }

    /**
     * See [ViewIdGenerator] for generation strategy and [ParceableStringIntegerMap] for
     * persistence strategy.
     *
     * @param viewIdCacheKey the cache key to use.
     * @return the view id cached for the key, generated if not cached yet.
     */
    fun getViewId(viewIdCacheKey: String): Int {
        // The same key always yields the same id while the map holds it.
        return ViewIdGenerator.viewIdCachedMap.getOrPut(viewIdCacheKey) {
            var generatedViewId = ViewIdGenerator.generateIntervalViewId()
            // A collision is only possible after the counter wraps; it is reported once, then
            // skipped below.
            if (ViewIdGenerator.viewIdCachedMap.containsValue(generatedViewId)) {
                // Report the id collision
                val exception = IllegalStateException("Generated an already existing id: $generatedViewId which belonged to ${ViewIdGenerator.viewIdCachedMap.keyFromValue(generatedViewId)}" +
                        "\nViewIdCache contains ${ViewIdGenerator.viewIdCachedMap.size()} items.")
                CareDroidBugReport.report(exception)
            }
            // ViewIdGenerator will be reset at some point and produce id we have already produced
            while (ViewIdGenerator.viewIdCachedMap.containsValue(generatedViewId)) {
                generatedViewId = ViewIdGenerator.generateIntervalViewId()
            }
            whenLoggable("CZFragmentRefactor", "Newly generated, $viewIdCacheKey -> $generatedViewId")
            generatedViewId
        }
    }

    enum class STATE {
        SAVED, RESTORED, INITIALIZED
    }
}
