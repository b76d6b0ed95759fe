/*
 * Turns an achievements CI URI into a viewer module URI. It reads the person and the achievement
 * code from the CI URI, looks the achievement up by its code column, and builds a viewer action on
 * the achievements module keyed by the achievement's local id.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import java.sql.SQLException

class AchievementsViewerResolver(appContext: Context, config: ModuleConfig) : ModuleResolver(appContext, config) {

    companion object {
        /**
         * Pattern with wildcards for the person and the achievement segments.
         */
        val ACHIEVEMENTS_URI: Uri = ModuleCiUri.newBuilder()
                .segment("people")
                .segment("*")
                .segment(Config.CIURI_ACHIEVEMENTS)
                .segment("*")
                .build()
    }

    @Throws(SQLException::class)
    override fun resolveCiUri(rootCiUri: Uri?): Uri {
        // Stays Uri.EMPTY when either the person or an achievement with that code is missing.
        var result = Uri.EMPTY

        val ciUri = getCiUri(rootCiUri)
        val person = getPerson(ciUri)
        val achievementId = ModuleCiUri.getEntityId(ciUri)

        val builder = Content.get().getBaseDao(Achievement::class.java).queryBuilder()
        // Matches on code, not _id, while the built URI carries localId instead.
        builder.where().eq("code", achievementId)
        val achievement = builder.queryForFirst()

        if (person != null && achievement != null) {
            result = ModuleUri.performActionViewer()
                    .forPerson(person.localId).on("achievements")
                    .withId(achievement.localId).build()
        }

        return result
    }

    override fun preResolveCiUri(activity: BaseActivity?, ciUri: Uri?): Boolean {
        return false
    }

    override fun postResolveCiUri(activity: BaseActivity?, ciUri: Uri?, resolvedCiUri: Uri?, result: Result?) {

    }
}
