/*
 * Gives the dashboard module a fixed name, the home navigation icon loaded through the stored
 * context, and a separate analytics type string.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String = "dashboard"

    override fun getIcon(): Drawable? =
        ContextCompat.getDrawable(mContext, R.drawable.icon_nav_home)

    override fun getAnalyticsType(): String = "Dashboard"
}
