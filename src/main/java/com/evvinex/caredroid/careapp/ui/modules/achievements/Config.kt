/*
 * Configures the achievements module for the module framework: its icon, name, title, analytics
 * type and sync content type, plus the URI resolvers it registers.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(val context: Context) : ModuleConfig(context) {

    companion object {
        val CIURI_ACHIEVEMENTS = "achievements"
    }

    public override fun getIcon(): Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_trophy)

    public override fun getSyncContentTypes(): Array<Int>? = arrayOf(69)

    public override fun getName(): String = "achievements"

    public override fun getAnalyticsType(): String? = "Achievement"

    public override fun getTitle(): String = mResources.getString(R.string.module_title_achievements)

    /**
     * Calls the base binding first, then maps the list URI and the viewer URI each to a new
     * resolver that shares this context and config.
     */
    override fun bindUris(matcher: ModuleCiuriMatcher) {
        super.bindUris(matcher)
        matcher.addURI(AchievementsResolver.ACHIEVEMENTS_URI, AchievementsResolver(context, this))
        matcher.addURI(AchievementsViewerResolver.ACHIEVEMENTS_URI, AchievementsViewerResolver(context, this))
    }
}
