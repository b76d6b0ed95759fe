/*
 * Registers the community topics module with the module system. It binds three topic URI patterns
 * to resolvers and supplies the module's local settings, title, analytics type and fixed name.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.content.Context

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class Config(val context: Context) : ModuleConfig(context) {

    companion object {
        /**
         * This is a mutable var on the companion, so one value is shared by every Config and can
         * be reassigned.
         */
        var CIURL_TOPIC = "t"
    }

    /**
     * The base binding runs first, then each of the three patterns gets its own resolver built
     * from this context and config.
     */
    override fun bindUris(matcher: ModuleCiuriMatcher) {
        super.bindUris(matcher)

        matcher.addURI(CommunityTopicResolver.COMMUNITY_TOPIC_ID_OR_SLUG_URI,
                CommunityTopicResolver(context, this))
        matcher.addURI(CommunityTopicResolver.COMMUNITY_TOPIC_POST_OR_SLUG_URI,
                CommunityTopicResolver(context, this))
        matcher.addURI(CommunityTopicResolver.COMMUNITY_TOPIC_SLUG_WITH_POST_URI,
                CommunityTopicResolver(context, this))
    }

    /**
     * The cast is unchecked: whatever T the caller asks for, it gets settings built with this
     * module's name, and a mismatched T fails at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ModuleLocalSettings> getModuleSettings(): T {
        return CommunityTopicsViewerLocalSettings(context, name) as T
    }

    override fun getTitle(): String {
        return mResources.getString(R.string.module_title_community)
    }

    override fun getAnalyticsType(): String? {
        return "Community"
    }

    override fun getName(): String {
        return "community_topics"
    }
}
