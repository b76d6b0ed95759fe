/*
 * Holds one flow page's display settings as a parcelable value: toolbar text and visibility, left
 * and right locks, bottom button labels, visibility and enablement, pager bar, and an optional
 * header banner override. A fluent Builder changes these settings in place; builder() starts from
 * defaults and toBuilder() wraps an existing config.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base

import android.os.Parcelable
import com.evvinex.caredroid.careapp.R
import kotlinx.android.parcel.Parcelize

/**
 * Parceling writes the current values of all constructor properties, including changes made later
 * through a Builder.
 */
@Parcelize
data class FlowPageUiConfig(

   var toolbarText : Int = R.string.empty,
   var hideToolbar : Boolean = false,

   var lockRight : Boolean = false,
   var lockLeft : Boolean = false,

   var hideBottomButtons : Boolean = false,

   var nextButtonResId : Int = R.string.pods_wizard_next,
         var nextButtonText : String = "",
         var nextButtonVisible : Boolean = true,
         var nextButtonEnabled : Boolean = true,

   var prevButtonResId : Int = R.string.pods_wizard_prev,
         var prevButtonText : String = "",
         var prevButtonVisible : Boolean = true,
         var prevButtonEnabled : Boolean = true,

         var pagerBarVisible : Boolean = true,

         var overrideHeaderBannerVisibility : Boolean? = null

   ) : Parcelable {

   /**
    * The Builder wraps this same instance, not a copy, so its setters change this config directly.
    */
   fun toBuilder() = Builder(this)

   companion object {

      // Each call starts from a new config holding only default values.
      @JvmStatic
      fun builder() : Builder = FlowPageUiConfig().toBuilder()

   }

   /**
    * Each setter changes the held config and returns this Builder for chaining.
    */
   class Builder (val config : FlowPageUiConfig = FlowPageUiConfig()) {

      /**
       * Returns the held object itself, so repeated calls give the same instance.
       */
      fun build() = config

      fun toolbarText(value: Int) = apply { config.toolbarText = value }
      fun hideToolbar(value: Boolean) = apply { config.hideToolbar = value }

      fun lockRight(value: Boolean) = apply { config.lockRight = value }
      fun lockLeft(value: Boolean) = apply { config.lockLeft = value }

      fun hideBottomButtons(value: Boolean) = apply { config.hideBottomButtons = value }

      fun nextButtonResId(value: Int) = apply { config.nextButtonResId = value }
      fun nextButtonText(text: String) = apply { config.nextButtonText = text }
      fun nextButtonVisible(value: Boolean) = apply { config.nextButtonVisible = value }
      fun nextButtonEnabled(value: Boolean) = apply { config.nextButtonEnabled = value }

      fun prevButtonResId(value: Int) = apply { config.prevButtonResId = value }
      fun prevButtonText(text: String) = apply { config.prevButtonText = text }
      fun prevButtonVisible(value: Boolean) = apply { config.prevButtonVisible = value }
      fun prevButtonEnabled(value: Boolean) = apply { config.prevButtonEnabled = value }

      fun pagerBarVisible(value: Boolean) = apply { config.pagerBarVisible = value }

      /**
       * Passing null restores the default unset state.
       */
      fun overrideHeaderBannerVisibility(value: Boolean?) = apply { config.overrideHeaderBannerVisibility = value }

   }

}
