/*
 * Renders the tracker target edit screen and holds what its save and cancel buttons read.
 * bindMeasurementFragments creates or reattaches one measurement fragment per tracker data type,
 * keyed by type in insertion order. On TrackerSettingsLoaded, renderViewState sets headline, body
 * and footer, keeps the settings and copies each stored target value into its fragment;
 * TrackerTargetEditButtonListener later reads the same fragments and settings to build the save
 * event.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView
import com.talmetec.amalia.core.ViewState
import com.evvinex.caredroid.ktx.isPresent

class TrackerTargetEditViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

  val headline: TextView = findViewById(R.id.module_tracker_target_edit_headline)
  val body: TextView = findViewById(R.id.module_tracker_target_edit_body)
  val recommendations: SpannableTextView = findViewById(R.id.module_tracker_target_edit_recommendations)
  val saveButton: LinearLayout = findViewById(R.id.module_cancel_save_control_save_bton)
  val cancelButton: LinearLayout = findViewById(R.id.module_cancel_save_control_cancel_bton)

  /**
   * Assigned only when TrackerSettingsLoaded is rendered; the save listener clears and refills its
   * targets, so that state must be rendered before a save click.
   */
  internal lateinit var trackerSettings: TrackerSettings
  private val trackerType by lazy { ModuleUri.getEntityIdString(uri) }
  private val tracker by lazy { TrackingRegistry.getInstance().getTracker(trackerType)!! }
  /**
   * Keyed by data type string; filled by bindMeasurementFragments, so it must run before a state
   * is rendered or no field gets restored.
   */
  val fragments = LinkedHashMap<String, BaseMeasurementFragment<*>>()

  /**
   * For a data type whose type is "weight" this gives TAG + ".weight", unique per data type within
   * the child fragment manager.
   */
  private fun makeChildTag(type: DataType) =
      StringBuilder().append(TrackerTargetEditFragment.TAG).append(".").append(type.type).toString()

  init {
    saveButton.setOnClickListener(TrackerTargetEditButtonListener(index = 0, delegate = this))
    cancelButton.setOnClickListener(TrackerTargetEditButtonListener(index = 1, delegate = this))
  }

  private fun setFieldsFromTrackerSettings() {
    trackerSettings.targets.forEach { target ->
      fragments[target.type]?.run {
        if (ensureView()) {
          // A failure on one target is reported and the loop moves on to the rest.
          try {
            target.value?.let { value ->
              val measurementString = dataType.getValueAsString(value.toFloat())
              setFieldsFromMeasurement(measurementString)
            }
          } catch (ex: Exception) {
            CareDroidBugReport.report("Error when trying to restore ${target.type} measurement with value `${target.value}`", ex)
          }
        }
      }
    }
  }

  fun bindMeasurementFragments(childFragmentManager: FragmentManager) {
    tracker.dataTypes.forEach { dataType ->
      try {
        val tag = makeChildTag(dataType)
        // After the screen is recreated the fragment manager still holds the fragments, so an
        // existing one is reused instead of being added twice.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
          val fragment = dataType.fragmentClass.newInstance() as BaseMeasurementFragment<*>
          fragment.setupInstance(trackerType, dataType.type)
          childFragmentManager.beginTransaction().add(R.id.module_tracker_target_edit_inputs, fragment, tag).commit()
          fragments.put(dataType.type, fragment)
        } else {
          fragments.put(dataType.type, childFragmentManager.findFragmentByTag(tag) as BaseMeasurementFragment<*>)
        }
      } catch (ex: Exception) {
        // A data type that fails here gets no map entry, so its target is neither restored nor
        // saved.
        CareDroidBugReport.report("Could not create edit screen for ${dataType.type}", ex)
      }
    }
  }

  override fun renderViewState(state: ViewState) {
    when (state) {
      is TrackerTargetEditViewState.TrackerSettingsLoaded -> {

        if (state.person.isSelfCareBeloved) {
          headline.text = getString(R.string.module_tracking_target_edit_headline)
          body.text = getString(R.string.module_tracking_target_edit_body)
        } else {
          headline.text = getString(R.string.module_tracking_target_edit_headline_someone)
          body.text = getString(R.string.module_tracking_target_edit_body_someone)
        }

        // Set up trackerInfoProvider.
        tracker.let { tracker ->
          val infoProvider = tracker.infoProvider
          recommendations.text = infoProvider.targetsFooterCopy(context)
          val clickablePartCopy = infoProvider.targetsFooterClickablePartCopy(context)
          val clickablePartLink = infoProvider.targetsFooterClickablePartLink(context)
          // The footer becomes clickable only when both the clickable copy and its link are
          // present; tapping opens the link in a web view bottom sheet.
          if (clickablePartCopy.isPresent()) {
            if (clickablePartLink.isPresent()) {
              recommendations.clickify(CareDroidTheme.getInstance().colorAccent, object : SpannableTextView.ClickifyListener {
                override fun onClick(view: View?, index: Int, clickableText: String?) {
                  moduleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                      .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(clickablePartLink))
                      .forPerson(uri).on("web_view").build())
                }
              }, clickablePartCopy)
            }
          }
        }

        trackerSettings = state.trackerSettings

        // Runs after the assignment above so it reads the newly loaded targets.
        setFieldsFromTrackerSettings()
      }
      else -> {
      }
    }
  }
}
