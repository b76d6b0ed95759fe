/*
 * Declares the one state the tracker target edit screen can show: a person and tracker settings,
 * delivered together once loaded.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.talmetec.amalia.core.ViewState

sealed class TrackerTargetEditViewState : ViewState {
    class TrackerSettingsLoaded(val person: Person, val trackerSettings: TrackerSettings) : TrackerTargetEditViewState()
}
