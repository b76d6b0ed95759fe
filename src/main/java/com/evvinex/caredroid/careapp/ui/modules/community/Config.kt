/*
 * Module configuration for the community section. It registers the community and
 * community-category uri resolvers with the module matcher, and supplies the module's icon, title,
 * analytics type and name.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(val context: Context) : ModuleConfig(context) {

    companion object {
        val CIURL_CATEGORY = "c"
    }

    override fun bindUris(matcher: ModuleCiuriMatcher) {
        // The base registrations run first, then both community resolvers are added, each given
        // this config and the context.
        super.bindUris(matcher)
        matcher.addURI(CommunityResolver.COMMUNITY_URI, CommunityResolver(context, this))
        matcher.addURI(CommunityCategoryResolver.COMMUNITY_CATEGORY_URI, CommunityCategoryResolver(context, this))
    }

    override fun getIcon(): Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.icon_nav_community)
    }

    override fun getTitle(): String {
        return mResources.getString(R.string.module_title_community)
    }

    override fun getAnalyticsType(): String {
        return "Community"
    }

    override fun getName(): String {
        // This name equals the module string that the join prompt in CommunityUi passes to on(),
        // so the built uri targets this module.
        return "community"
    }
}
