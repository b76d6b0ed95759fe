/*
 * Shows a person's community summary as a card. When no community API key is stored it shows a
 * join prompt; otherwise it shows the avatar, username, like and post counts, and an
 * unread-notification count with a red dot. The user comes from a CommunityProfileViewModel held
 * by the activity, so any fragment of that activity that asks for it gets the same instance. Taps
 * on the join or profile areas become module URIs for the person in uri, which are handed to
 * mCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryViewFragment
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.CardViewExt
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.isNotPresent
import com.evvinex.caredroid.ktx.show

class CommunityProfileCardFragment : CardFragment() {

    @BindView(R.id.module_community_profile_container) lateinit var profileContainer: CardViewExt
    @BindView(R.id.module_community_join_container) lateinit var joinContainer: CardViewExt
    @BindView(R.id.module_community_avatar) lateinit var avatar: AvatarCircleView
    @BindView(R.id.module_community_username) lateinit var username: TextView
    @BindView(R.id.module_community_summary_container) lateinit var summaryContainer: LinearLayout
    @BindView(R.id.module_community_user_posts) lateinit var posts: TextView
    @BindView(R.id.module_community_user_likes) lateinit var likes: TextView
    @BindView(R.id.module_community_user_notifications) lateinit var notifications: TextView
    @BindView(R.id.module_community_user_notifications_icon) lateinit var notificationsIcon: ImageView
    @BindView(R.id.module_community_user_notifications_red_dot) lateinit var notificationsRedDot: ImageView

    override fun getCardLayout() = R.layout.card_community_profile

    /**
     * The lazy has no locking, and its first access comes from onViewCreated. ViewModelProviders
     * calls the factory only when the activity holds no CommunityProfileViewModel yet, so
     * setApplication and registerListeners run once per activity-held instance.
     */
    val communityProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(activityOrThrow(), object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(viewModelClazz: Class<T>): T = CommunityProfileViewModel().apply {
                setApplication(activityOrThrow().application as CareDroidApplication)
                registerListeners()
            } as T
        })[CommunityProfileViewModel::class.java]
    }

    /**
     * Returns "Community home" only when parentClazz is CommunityCategoryViewFragment. Any other
     * parent yields null, and onJoinClicked passes that null to withSource.
     */
    private fun getAnalyticsSource(): String? {
        return when (parentClazz) {
            CommunityCategoryViewFragment::class.java -> "Community home"
            else -> null
        }
    }

    @OnClick
    fun onJoinClicked() = mCallback.onModuleActionAsked(
            ModuleUri.performActionEdit()
                    .withSource(getAnalyticsSource())
                    .modal()
                    .forPerson(uri)
                    .on("community")
                    .build())

    @OnClick
    fun onProfileClicked() = mCallback.onModuleActionAsked(
            ModuleUri.performActionView()
                    .modal()
                    .forPerson(uri)
                    .on("community_profile")
                    .build())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val apiKey = AccountServiceHelper.getCommunityApiKey(context)
        // With no key the join prompt appears at once. The observer below switches back to the
        // profile as soon as a non-null user arrives.
        if (apiKey.isNotPresent()) {
            joinContainer.show()
            profileContainer.hide()
        }

        // A null user changes nothing, so the visibility set by the key check or the layout stays
        // as it is.
        communityProfileViewModel.userLiveData.observe(viewLifecycleOwner, Observer<CommunityUser?> { user ->
            if (user != null) {

                joinContainer.hide()
                profileContainer.show()

                avatar.load(user.largeAvatarUrl())
                username.text = user.username
                // The counts are written only when a summary exists. Otherwise the summary row is
                // hidden and the earlier texts are left untouched.
                summaryContainer.applyVisibility(user.userSummary != null)
                user.userSummary?.let {
                    likes.text = it.likesReceived.toString()
                    posts.text = it.postAndTopicCount.toString()
                }
                notifications.text = user.unreadNotifications.toString()
                // The red dot follows the count: 0 hides it, and any other value, such as 3, shows
                // it.
                if (user.unreadNotifications == 0) notificationsRedDot.hide() else notificationsRedDot.show()
            }
        })

        sync(56)
    }

    companion object {
        val TAG: String = CommunityProfileCardFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): CommunityProfileCardFragment {
            return setupInstance(CommunityProfileCardFragment(), uri)
        }
    }
}
