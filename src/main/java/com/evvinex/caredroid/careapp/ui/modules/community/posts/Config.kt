/*
 * Supplies the community posts module's localized title, its analytics type label and its module
 * name.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.posts

import android.content.Context
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(context: Context) : ModuleConfig(context) {
    override fun getTitle() = mResources.getString(R.string.module_title_community)

    override fun getAnalyticsType() = "Community"

    override fun getName() = "community_posts"
}
