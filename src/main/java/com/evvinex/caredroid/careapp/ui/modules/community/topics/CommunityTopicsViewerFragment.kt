/*
 * Hosts the community topics viewer and hands its view to a delegate that the presenter binds to.
 * The fragment only reacts to the JoinCommunity view state: it marks that joining was asked and
 * stores any vote or like the presenter handed back. On each resume, if the user has since become
 * a community user, it refetches posts and resends the stored vote and then the like through the
 * delegate. The delegate is created in onViewCreated, so onAddPostClicked and the resubmissions
 * need that step to have run first.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.community.isCommunityUser
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.talmetec.amalia.core.ViewState
import kotlinx.android.parcel.Parcelize

class CommunityTopicsViewerFragment : BaseFragment() {

    @Parcelize
    data class Parameters(val requestedPostNumber: Int) : Parcelable {
        companion object {
            val KEY = Parameters::class.java.canonicalName
        }
    }

    companion object {
        val TAG = CommunityTopicsViewerFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): CommunityTopicsViewerFragment =
            setupInstance(CommunityTopicsViewerFragment(), uri)
    }

    val presenter by presenterProviderExt { CommunityTopicsViewerPresenter() }
    override fun getLayoutId(): Int = R.layout.fragment_module_community_posts

    /**
     * Casts on first access, so it throws if the parent fragment is null or does not implement
     * ModuleCallback.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }
    private lateinit var delegate: CommunityTopicsViewerViewDelegate

    // Set by CommunityTopicsViewerFragment_ViewBinding; the delegate looks up the same views.
    @JvmField var recyclerView: RecyclerView? = null
    @JvmField var toolbar: Toolbar? = null
    @JvmField var replyButton: FloatingActionButton? = null

    /**
     * Click bound by CommunityTopicsViewerFragment_ViewBinding; runs the delegate's reply action.
     */
    fun onAddPostClicked() {
        // Throws if called before onViewCreated has initialised the delegate.
        delegate.replyButton.performClick()
    }

    /**
     * Stays true across resumes until the user is seen as a community user, so the stored vote and
     * like survive an unfinished join.
     */
    private var joinAsked = false
    private var pendingLike: CommunityTopicsViewerPresenter.PendingLike? = null
    private var pendingVote: CommunityTopicsViewerPresenter.PendingVote? = null

    private fun onViewStateReceived(state: ViewState) {
        when (state) {
            is CommunityTopicsViewerViewState.JoinCommunity -> {
                // Starts the "join community process": the pending vote and like
                // are kept so they can be resubmitted once the user has joined
                joinAsked = true
                // Only overwrites when the state carries a value, so an earlier pending vote
                // survives a JoinCommunity state without one.
                state.pendingVote?.let { pendingVote = it }
                state.pendingLike?.let { pendingLike = it }
            }
        }
    }

    private fun refetchPosts() {
        delegate.pushEvent(CommunityTopicsViewerViewEvent.RefetchPosts)
    }

    private fun resumbitLike() {
        pendingLike?.let {
            delegate.pushEvent(CommunityTopicsViewerViewEvent.LikePost(it.topic, it.post))
            // Cleared after pushing so a later resume cannot send the same like twice.
            pendingLike = null
        }
    }

    private fun resumbitVote() {
        pendingVote?.let {
            delegate.pushEvent(CommunityTopicsViewerViewEvent.CastVote(it.topic, it.post, it.selectedOptions))
            pendingVote = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the "join community process", after it has been
        // asked to user, and eventually return to this fragment
        if (joinAsked && isCommunityUser()) {
            joinAsked = false
            // Events go out in this order: refetch, then vote, then like.
            refetchPosts()
            resumbitVote()
            resumbitLike()
        }
        // The pending vote is not kept past a resume once the join process has ended
        if (!joinAsked) pendingVote = null
        ViewUtils.closeKeyboardWithDelay(activity, 300)
    }

    // BaseFragment Methods

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Delegate
        delegate = CommunityTopicsViewerViewDelegate(viewLifecycleOwner, view).apply {
            (this as? AmaliaCardComponents)?.setCardWrapperComponent(
                this@CommunityTopicsViewerFragment.findCardWrapperComponent()
            )
            moduleCallback = this@CommunityTopicsViewerFragment.findClosestModuleCallback()
            uri = this@CommunityTopicsViewerFragment.findUri()
            // Registers the delegate so it can intercept back presses.
            backPressInterceptorsCache.add(this)
        }
        // Delegate binding
        presenter.bind(delegate)
        // States other than JoinCommunity fall through the when and are ignored.
        presenter.propagateStatesTo(this::onViewStateReceived)
    }
}
