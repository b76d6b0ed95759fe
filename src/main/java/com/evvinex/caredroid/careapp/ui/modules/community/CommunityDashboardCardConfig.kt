/*
 * Describes the community dashboard card variants. Each config pairs a title, a call-to-action and
 * a CI URL string resource, and picks its display color at random from a fixed palette when it is
 * constructed. The twelve configs are built once along with the file's top-level properties, so
 * each keeps the color it drew. random() returns one of these shared instances, and allConfigs
 * exposes the whole list.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.careapp.R

data class CommunityDashboardCardConfig(

        val title: Int,
        val cta: Int,
        val ciuriRes: Int
) {

    // region =========================================================================================
    //  Public Static API
    // endregion

    companion object {

        // region =========================================================================================
        //  Random
        // endregion

        fun random(): CommunityDashboardCardConfig {
            // Picks uniformly among the shared instances; no new config or color is created.
            return configs.random()
        }

        val allConfigs: List<CommunityDashboardCardConfig>
            get () = configs
    }

    // region =========================================================================================
    //  Public API
    // endregion

    val colorRes: Int = colors.random()

    fun getColor(context: Context): Int {
        return context.getCompatColor(colorRes)
    }
}

/**
 * Must stay above configs. Top-level properties initialize in file order, and each config reads
 * colors while it is constructed, so moving colors below configs would leave it null at that
 * moment.
 */
@JvmField
val colors = listOf(R.color.mango_500, R.color.pure_white, R.color.mint_500, R.color.purple_dark_700)

/**
 * Twelve entries whose title, cta and ciurl resources share the same number.
 */
@JvmField
val configs: List<CommunityDashboardCardConfig> = listOf(
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_1, R.string.card_community_dashboard_cta_1, R.string.card_community_dashboard_ciurl_1),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_2, R.string.card_community_dashboard_cta_2, R.string.card_community_dashboard_ciurl_2),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_3, R.string.card_community_dashboard_cta_3, R.string.card_community_dashboard_ciurl_3),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_4, R.string.card_community_dashboard_cta_4, R.string.card_community_dashboard_ciurl_4),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_5, R.string.card_community_dashboard_cta_5, R.string.card_community_dashboard_ciurl_5),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_6, R.string.card_community_dashboard_cta_6, R.string.card_community_dashboard_ciurl_6),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_7, R.string.card_community_dashboard_cta_7, R.string.card_community_dashboard_ciurl_7),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_8, R.string.card_community_dashboard_cta_8, R.string.card_community_dashboard_ciurl_8),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_9, R.string.card_community_dashboard_cta_9, R.string.card_community_dashboard_ciurl_9),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_10, R.string.card_community_dashboard_cta_10, R.string.card_community_dashboard_ciurl_10),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_11, R.string.card_community_dashboard_cta_11, R.string.card_community_dashboard_ciurl_11),
        CommunityDashboardCardConfig(R.string.card_community_dashboard_title_12, R.string.card_community_dashboard_cta_12, R.string.card_community_dashboard_ciurl_12)
)
