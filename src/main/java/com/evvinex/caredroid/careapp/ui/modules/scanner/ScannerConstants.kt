package com.evvinex.caredroid.careapp.ui.modules.scanner

import com.evvinex.caredroid.careapp.utils.PlatformUtils

/**
 * Scanner camera tuning flags, read at class load.
 */
object ScannerConstants {
    /** Exposure compensation enabled? */
    const val ENABLE_EXPOSURE : Boolean = false
    /** Metering area enabled? */
    const val ENABLE_METERING : Boolean = false
    /** Focus area supported? */
    const val ENABLE_FOCUS_AREA : Boolean = false
    /** Focus completed sound enabled? */
    const val FOCUS_COMPLETED_SOUND : Boolean = false
    /** 0 means continuous, somewhere from 100 (tiny) to 1000 (big) - don't go --too-- big or it won't know when the actual card is in view */
    const val METERING_AREA_PER_1000 = 50
    /** How long to wait inbetween auto focusing, in milliseconds */
    const val AUTO_FOCUS_INTERVAL = 3500L
    /** Preferred continuous focus mode */
    const val PREFERRED_CONTINUOUS_FOCUS_MODE = "continuous-picture"
    /** Continuous focus is only allowed on Oreo and later */
    val allowContinuousFocus = PlatformUtils.hasOreo()
    /** Enable continuous focus, if allowed */
    @JvmField val ENABLE_CONTINUOUS_FOCUS = !ENABLE_METERING && allowContinuousFocus
    /** Non-continuous autofocus, used only when continuous focus is not allowed */
    @JvmField val AUTO_FOCUS = !allowContinuousFocus

}
