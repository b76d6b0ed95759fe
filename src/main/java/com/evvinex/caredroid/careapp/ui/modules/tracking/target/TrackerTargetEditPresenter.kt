package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.PersonFieldChanges
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.TrackerTarget
import com.evvinex.caredroid.careapp.ui.common.queryable.queryTrackerSettingsForTracker
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch
import com.evvinex.caredroid.ktx.saveToDatabaseAsync

class TrackerTargetEditPresenter : BasePersonCareDroidPresenter(true) {

  /**
   * Resolved lazily from the module uri on first use.
   */
  private val trackerType by lazy { ModuleUri.getEntityIdString(uri) }

  override fun onPersonChanged(person: Person, changes: PersonFieldChanges) {
    // Only a switch to another person reloads; other field changes keep the settings on screen.
    if (changes.personIdChanged) {
      loadData()
    }
  }

  override fun onPersonInitialized(person: Person) {
    loadData()
  }

  override fun onViewEvent(event: ViewEvent) {
    if (event is TrackerTargetEditViewEvent.SaveTrackerSettings) {
      mainScope.launch {
        val trackerSettings = event.trackerSettings
        // The settings are written before sync() runs, and the screen is closed only after both.
        trackerSettings.saveToDatabaseAsync(true)
        sync()
        event.moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).on("tracking_target").build())
      }
    }
  }

  private fun loadData() {
    mainScope.launch {
      val person = currentPerson
      // Then retrieve and/or create the new trakcer.
      var trackerSettings = person.queryTrackerSettingsForTracker(trackerType)
      // No stored settings yet: build unsaved ones here; they reach the database only when the
      // user saves.
      if (trackerSettings == null) {
        // We need to create the tracker settings.
        trackerSettings = TrackerSettings()
        // We need to know what should be watched by the tracker before instanciating it.
        val tracker = TrackingRegistry.getInstance().getTracker(trackerType)
        val infoProvider = tracker?.infoProvider
        // An unknown tracker or one without an info provider gives an empty target list instead of
        // failing.
        val measurementConfig = if (tracker == null || infoProvider == null) null else infoProvider.getMeasurementConfig(tracker, applicationContext)
        val trackingTypes = measurementConfig?.measurementTypes ?: emptyList<String>()
        // Once we get the information, we can set target capable tracker settings.
        with(trackerSettings) {
          personLocalId = currentPerson.localId
          type = trackerType
          // We need all the data types that are getting tracked and set them into the Tracker Settings
          targets = TrackerSettings.TrackerTargets()
          // One target per measurement type the tracker watches.
          trackingTypes.forEach { targets.add(TrackerTarget(it)) }
        }
      }
      pushState(TrackerTargetEditViewState.TrackerSettingsLoaded(currentPerson, trackerSettings))
    }
  }
}
