/*
 * Shows a community home screen inside a parent module fragment, with a profile card in the header
 * and a view delegate wired to two presenters. Clicks from the delegate become module URIs that go
 * up to the parent's ModuleCallback. States from both presenters feed one handler, which can show
 * a join prompt. A category that a non-member tried to favorite is kept and retried on the next
 * resume, but only if the user has since joined the community.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import butterknife.BindString
import butterknife.BindView
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoritePresenter
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState
import com.evvinex.caredroid.careapp.ui.modules.community.home.CommunityHomeEvent
import com.evvinex.caredroid.careapp.ui.modules.community.home.CommunityHomePresenter
import com.evvinex.caredroid.careapp.ui.modules.community.home.CommunityHomeViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.community.profile.CommunityProfileCardFragment
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

class CommunityCategoryViewFragment : BaseFragment(), ModuleCallback {

    companion object {
        val TAG: String = CommunityCategoryViewFragment::class.java.canonicalName

        /**
         * Header slot for the profile card added in addCards; the card is then attached by its TAG
         * in onViewCreated.
         */
        const val CARD_PROFILE_POSITION = 0
        @JvmStatic
        fun newInstance(uri: Uri): CommunityCategoryViewFragment {
            return setupInstance(CommunityCategoryViewFragment(), uri)
        }
    }

    @BindString(R.string.module_community_guidelines_url)
    lateinit var guidelinesUrl: String

    @BindString(R.string.module_community_guidelines)
    lateinit var guidelinesTitle: String

    @BindView(R.id.module_community_card_anchor)
    lateinit var cardAnchor: FrameLayout

    @BindView(R.id.module_community_toolbar)
    lateinit var toolbar: AppToolbar

    private lateinit var communityHomeViewDelegate: CommunityHomeViewDelegate
    private val mCommunityHomePresenter: CommunityHomePresenter by presenterProviderExt { CommunityHomePresenter() }
    private val communityFavPresenter: CommunityFavoritePresenter by presenterProviderExt { CommunityFavoritePresenter() }

    /**
     * Resolved on first use, so the parent is read only after attachment; the cast throws if the
     * parent fragment is absent or does not implement ModuleCallback.
     */
    val moduleCallback: ModuleCallback by lazy {
        this.parentFragment as ModuleCallback
    }

    /**
     * Non-users are shown a join prompt when attempting to mark a category as a favorite.
     * The selected category is stored here so that upon resuming the fragment, the favorite call will run
     * if the user has joined the community.
     */
    private var pendingFavoriteCategory: Category? = null

    /**
     * Runs from onCreate, before any view exists, so the card is only registered with cardsWrapper
     * here; it is shown once onViewCreated attaches the wrapper to cardAnchor. The animation
     * length comes from the long animation time, converted to Long.
     */
    private fun addCards() {
        val moduleUri = uri
        val profileCard = CommunityProfileCardFragment.newInstance(moduleUri)
        cardsWrapper.add(CardsWrapper.Builder.createWithAnimation(ViewUtils.getLongAnimTime(context).toLong())
                .inHeader()
                .atPosition(CARD_PROFILE_POSITION).withFragment(profileCard))
    }

    /****************************************************************************************
     * Event handlers
     ****************************************************************************************/

    private fun onCommunityHomeEvent(event: ViewEvent) {
        // The when has no else branch, so any other event type is silently ignored.
        when (event) {
            is CommunityHomeEvent.CategoryClicked -> {
                // Opens the viewer on "community" with the clicked category's id as the target.
                moduleCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                        .withSource("Community home")
                        .forPerson(uri)
                        .on("community")
                        .withId(event.category.id)
                        .build())
            }
            is CommunityHomeEvent.CategoryGroupClicked -> {
                // Same as a category click, but the target is "community_category_group" and the
                // id comes from the event itself.
                moduleCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                        .withSource("Community home")
                        .forPerson(uri)
                        .on("community_category_group")
                        .withId(event.id)
                        .build())
            }
            is CommunityHomeEvent.GuidelinesClicked -> {
                // Open the community guidelines in a bottom sheet web view
                val guidelinesUri = ModuleUri.performActionView("open_bottom_sheet")
                        .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(guidelinesUrl))
                        .withStringArgument(WebViewFragment.KEY_TITLE, guidelinesTitle)
                        .forPerson(uri)
                        .on("web_view")
                        .build()
                // Goes through this class's own override, which just forwards to moduleCallback.
                onModuleActionAsked(guidelinesUri)
            }
        }
    }

    /**
     * Receives states from both presenters; only the favorite-needs-membership state is acted on.
     */
    private fun onCommunityHomeState(state: ViewState) {
        when (state) {
            is CommunityFavoriteState.FavoriteRequiresCommunityUser -> {
                // The category is saved inside the prompt callback, so it is kept only when the
                // user actually goes on to join, and the join URI is then sent to the parent.
                showCommunityJoinPrompt(source = "Community home - Favorite category") { joinUri ->
                    pendingFavoriteCategory = state.category
                    moduleCallback.onModuleActionAsked(joinUri)
                }
            }
        }
    }

    /***************************************************************************************
     * Overrides
     ****************************************************************************************/


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addCards()
    }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    override fun onResume() {
        super.onResume()
        // The membership check matters because the join flow may have been abandoned; in that case
        // nothing is marked.
        if (this.pendingFavoriteCategory != null && isCommunityUser()) {
            // User was waiting to join community to mark this category as a favorite.
            communityFavPresenter.markFavoriteWithNotifications(this.pendingFavoriteCategory!!, favorite = true)
        }
        // Cleared on every resume, so a pending favorite is tried at most once, whether or not the
        // user joined.
        this.pendingFavoriteCategory = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built against viewLifecycleOwner, so a new delegate is created each time the view is
        // recreated.
        communityHomeViewDelegate = CommunityHomeViewDelegate(this.viewLifecycleOwner, view).apply {
            propagateEventsTo(this@CommunityCategoryViewFragment::onCommunityHomeEvent)
        }
        // Both presenters bind to the same delegate and send their states to the same handler.
        mCommunityHomePresenter.bind(communityHomeViewDelegate)
        mCommunityHomePresenter.propagateStatesTo(this@CommunityCategoryViewFragment::onCommunityHomeState)

        communityFavPresenter.bind(communityHomeViewDelegate)
        communityFavPresenter.propagateStatesTo(this@CommunityCategoryViewFragment::onCommunityHomeState)

        // The anchor must be attached before the profile card is attached by tag, otherwise the
        // card has no container.
        cardsWrapper.attach(cardAnchor)
        cardsWrapper.attachToView(CommunityProfileCardFragment.TAG)

        sync(55)

        // Logs a community index view with the source taken from the fragment's URI; this runs on
        // every view creation.
        Analytics.builder()
                .indexViewed()
                .source(ModuleUri.getSource(uri))
                .type("Community")
                .trackEvent()
    }

    override fun provideAppToolbar(): AppToolbar {
        return toolbar
    }

    /**
     * This layout must contain the card anchor and toolbar IDs bound above.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_module_community
    }

}
