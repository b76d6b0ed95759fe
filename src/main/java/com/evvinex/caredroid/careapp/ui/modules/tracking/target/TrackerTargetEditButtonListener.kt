/*
 * Handles the save and cancel clicks of the target edit screen: index 0 rebuilds the delegate's
 * targets from its valid measurement fragments and pushes a save event; index 1 asks the module
 * callback to close as cancelled.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import android.view.View
import com.evvinex.caredroid.careapp.model.TrackerTarget
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class TrackerTargetEditButtonListener(val index: Int, val delegate: TrackerTargetEditViewDelegate) : View.OnClickListener {

  override fun onClick(view: View?) {
    when (index) {
      0 -> { // save
        delegate.trackerSettings.targets.clear() // Start from a fresh list.
        delegate.fragments.forEach {
          // A fragment whose value is invalid contributes no target, so after the clear above its
          // old target is dropped.
          if (it.value.isValueValid) {
            val value = it.value.value?.toString()?.toFloat()
            val target = TrackerTarget(type = it.key, value = value)
            delegate.trackerSettings.targets.add(target)
          }
        }
        delegate.pushEvent(TrackerTargetEditViewEvent.SaveTrackerSettings(delegate.moduleCallback, delegate.trackerSettings))
      }
      1 -> { // cancel
        delegate.moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
            .withModuleResultUri(ModuleUri.getModuleResultUri(delegate.uri))
            .forPerson(delegate.uri).on("tracking_target").build())
      }
    }
  }
}
