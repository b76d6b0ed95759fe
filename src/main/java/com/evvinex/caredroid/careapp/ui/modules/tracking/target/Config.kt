/*
 * Supplies the tracking target module's title from resources, its fixed name "tracking_target",
 * its analytics label and a sync list holding only content type 71.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.target

import android.content.Context
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(context: Context) : ModuleConfig(context) {

        override fun getTitle(): String {
                return mResources.getString(R.string.module_tracking_target_title)
        }

        override fun getName(): String {
                return "tracking_target"
        }

        /**
         * A one-element array, so this module names exactly one sync content type.
         */
        override fun getSyncContentTypes() = arrayOf(71)

        override fun getAnalyticsType(): String {
                return "Tracking"
        }

}
