/*
 * Declares the achievements module resolver, which adds nothing to SimpleModuleViewResolver. It
 * also builds a ModuleCiUri pattern made of the segments people, "*" and
 * Config.CIURI_ACHIEVEMENTS.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.content.Context
import android.net.Uri

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver

class AchievementsResolver(
    appContext: Context,
    config: ModuleConfig
) : SimpleModuleViewResolver(appContext, config) {

    companion object {

        val ACHIEVEMENTS_URI: Uri = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment(Config.CIURI_ACHIEVEMENTS)
            .build()
    }
}
