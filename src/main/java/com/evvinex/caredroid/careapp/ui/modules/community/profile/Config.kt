/*
 * Describes the community profile module to ModuleConfig: a title from string resources, an
 * analytics type, and the name community_profile, which onProfileClicked targets.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.content.Context

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(context: Context) : ModuleConfig(context) {

    override fun getTitle(): String =
            mResources.getString(R.string.module_title_community)

    override fun getAnalyticsType(): String =
            "Community"

    override fun getName(): String =
            "community_profile"
}
