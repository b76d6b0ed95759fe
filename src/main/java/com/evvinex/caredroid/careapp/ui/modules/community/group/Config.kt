/*
 * Supplies a ModuleConfig with a fixed name key, a title read from string resources, and the
 * analytics type label Community.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import android.content.Context

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String = "community_category_group"

    override fun getTitle(): String = mResources.getString(R.string.module_title_community)

    override fun getAnalyticsType(): String = "Community"
}
