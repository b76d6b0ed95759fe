/*
 * Shows a community promotion card on the dashboard while there is no community user, hides it
 * once there is one, and opens the community module when the card's primary button is clicked.
 * While a view is attached, the presenter observes the join view model's user LiveData and turns
 * each emitted value into a display or dismiss state. A click launches a coroutine that builds and
 * resolves a module URI off the main thread, then passes the result to the module callback. One
 * config, picked at construction, drives both the card's text and the URI it opens.
 */
package com.evvinex.caredroid.careapp.ui.cards.community

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityDashboardCardConfig
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityJoinViewModel
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A simple [BaseCareDroidPresenter] that displays a [CardViewItemState.DismissCard]/
 * [CardViewItemState.DisplayCard] state and handles the action.
 */
class CommunityPromotionPresenter : BaseCareDroidPresenter(), CardConfigEmitter {

    override val cardOwnerId = "COMMUNITY_PROMOTION_CARD"
    private var configPosition = 0
    /**
     * Picked once per presenter instance; buildCard and processModuleUri both read it, so the text
     * shown and the destination opened always come from the same config.
     */
    private var config = CommunityDashboardCardConfig.random()

    private val communityJoinViewModel = CommunityJoinViewModel()

    // Same instance for observe and removeObserver so detaching really unregisters it
    private val userObserver = Observer<CommunityUser?> { onCommunityUserChanged(it) }

    override val analyticsProvider = CardConfigAnalyticsProvider("Community",
                                                                 "First use",
                                                                 "Community promotion",
                                                                 "Dashboard")

    /**
     * A null user means nobody has joined yet, so the promotion is built fresh and shown; any
     * non-null user dismisses the card by its owner id.
     */
    private fun onCommunityUserChanged(user: CommunityUser?) {
        if (user == null) {
            val cardConfig = buildCard()
            pushState(state = CardViewItemState.DisplayCard(cardConfig))
        } else {
            pushState(state = CardViewItemState.DismissCard(cardOwnerId))
        }
    }

    override fun onViewAttached(owner: LifecycleOwner) {
        super.onViewAttached(owner)
        // Bound to the owner's lifecycle, so emissions arrive only while that owner is active.
        communityJoinViewModel.userLiveData.observe(owner, userObserver)
    }

    override fun onViewDetached(owner: LifecycleOwner) {
        super.onViewDetached(owner)
        communityJoinViewModel.userLiveData.removeObserver(userObserver)
    }

    private fun switchCurrentCard() {
    }

    /**
     * Only primary button clicks are handled; every other event is ignored.
     */
    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CardViewItemEvent.PrimaryButtonClicked -> {
                openCommunity(event.moduleData)
            }
        }
    }

    private fun openCommunity(data: AmaliaModuleData) {
        // After processModuleUri returns from its Default-dispatcher block, execution resumes in
        // mainScope's context before the callback is invoked.
        mainScope.launch {
            val ciUri = processModuleUri(data)
            data.moduleCallback.onModuleActionAsked(ciUri)
        }
    }

    /**
     * uriStr is used twice: once as the base for an action URI tagged with source "Dashboard" and
     * the person from data.uri, and once parsed to pick the resolver that turns that URI into the
     * returned one.
     */
    suspend fun processModuleUri(data: AmaliaModuleData): Uri {
        return withContext(Dispatchers.Default) {
            val uriStr = getString(config.ciuriRes)

            val moduleUri = ModuleUri.performActionCiUri(uriStr)
                    .withSource("Dashboard")
                    .forPerson(data.uri)
                    .build()

            ModulesProvider.getInstance()
                    .getResolver(Uri.parse(uriStr))
                    .resolveCiUri(moduleUri)
        }
    }

    private fun buildCard(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Purple
        subheading = getString(R.string.card_community_dashboard_subheading)
        headline = getString(R.string.card_community_dashboard_headline)
        body = getString(config.title)
        icon {
            id = R.drawable.icon_nav_community
            // this@cardConfig reaches the card's own type rather than the icon builder's, so the
            // type must be set above this block for the tint to follow it.
            tintId = this@cardConfig.type.subheadingColor
        }

        button {
            type = CardButtonType.Primary
            text = getString(config.cta)
        }
    }

}
