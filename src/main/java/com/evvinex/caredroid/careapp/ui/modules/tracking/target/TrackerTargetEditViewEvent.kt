/*
 * Declares the one event the tracker target edit screen can raise: saving tracker settings,
 * carried together with a module callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

sealed class TrackerTargetEditViewEvent : ViewEvent {
    class SaveTrackerSettings(val moduleCallback: ModuleCallback, val trackerSettings: TrackerSettings) : TrackerTargetEditViewEvent()
}
