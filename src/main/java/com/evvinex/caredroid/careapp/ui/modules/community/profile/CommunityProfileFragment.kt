/*
 * Full-screen community profile for one person. It shows the avatar, username and like and post
 * counts, lists the notifications in descending id order, and lets the avatar be replaced by a
 * cropped camera or gallery image. Data comes from the activity-held CommunityProfileViewModel
 * through three LiveData streams. profileLiveData fills the header and the list,
 * viewStatusLiveData reports outcomes, and userLiveData supplies the user for avatar uploads.
 * Picker results arrive as ResourcePickerEvents filtered by TAG. Leaving goes through exit(),
 * which sends a cancelled-edit action to the parent fragment acting as ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindString
import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.squareup.otto.Subscribe

import java.io.File

import kotlin.LazyThreadSafetyMode
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.snackbar
import com.evvinex.caredroid.ktx.snackbarCheckInternet
import com.evvinex.caredroid.ktx.snackbarSomethingWentWrong

const val KEY_USER_ID = "userId"
const val KEY_USER_NAME = "userName"

class CommunityProfileFragment : BaseFragment() {

    /**
     * The view model is scoped to the activity, so the card fragment and this screen share one
     * instance. The factory runs only if no instance exists yet, and that is the only time
     * setApplication and registerListeners are called.
     */
    private val communityProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(activityOrThrow(), object : ViewModelProvider.Factory {

            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                return CommunityProfileViewModel().apply {
                    setApplication(activityOrThrow().application as CareDroidApplication)
                    registerListeners()
                } as VM
            }
        }).get(CommunityProfileViewModel::class.java)
    }

    /**
     * Because this is lazy, the cast runs at first use. A parent that is not a ModuleCallback
     * throws at that point.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    /**
     * Binding
     */
    @BindView(R.id.module_community_profile_avatar)
    lateinit var avatar: AvatarCircleView
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar
    @BindView(R.id.module_community_profile_summary_container)
    lateinit var summaryContainer: LinearLayout
    @BindView(R.id.module_community_profile_user_name)
    lateinit var username: TextView
    @BindView(R.id.module_community_profile_user_posts)
    lateinit var posts: TextView
    @BindView(R.id.module_community_profile_user_likes)
    lateinit var likes: TextView
    @BindString(R.string.error_internet)
    lateinit var noInternetText: String
    @BindString(R.string.resource_picker_processing)
    lateinit var processingText: String

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    private lateinit var fastAdapter: FastAdapter<IItem<*, *>>
    private lateinit var itemAdapter: ItemAdapter<CommunityNotificationItem>

    /**
     * These are filled by the profile observer or restored in onCreate. They are read only behind
     * isInitialized checks.
     */
    private lateinit var communityUserId: String
    private lateinit var communityUsername: String

    private fun onViewStateChanged(change: ViewStateChange) {
        // The progress dialog is closed for every state change, including the ones the when
        // ignores.
        hideProgressDialog()
        when (change) {
            is ViewStateChange.NoNetwork -> snackbarCheckInternet()
            is ViewStateChange.FatalError -> snackbarSomethingWentWrong()
            is ViewStateChange.SubmitSuccess -> {
                // A successful submit is followed by sync(56), repeating one of the two syncs that
                // onViewCreated starts.
                sync(56)
            }
            is ViewStateChange.SubmitFailure -> snackbar(change.errorMessage)
            else -> {}
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_community_profile

    fun exit() {
        // Both the back press and toolbar navigation call this, so the two ways out send the same
        // cancelled-edit action for this person.
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(uri).build())
    }

    @OnClick(R.id.module_community_profile_avatar)
    fun onAvatarClicked() {
        // The picker opens only when online. Its request targets TAG so that onResourcePickerEvent
        // can pick this result out from other events.
        if (NetworkController.getInstance().isOnline) {
            // Launch the picker
            moduleCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY).withTarget(TAG).cropImage()).forEveryone().build()
            )
        } else {
            snackbar(noInternetText)
        }
    }

    override fun onBackButtonPressed(): Boolean {
        exit()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The id and username are only restored when there is saved state. A key missing from the
        // bundle leaves its field unset.
        if (null != savedInstanceState) {
            savedInstanceState.getString(USER_ID)?.let { communityUserId = it }
            savedInstanceState.getString(USER_NAME)?.let { communityUsername = it }
        }
    }

    @Subscribe
    fun onResourcePickerEvent(event: ResourcePickerEvent) {
        if (event.matchTarget(TAG)) {
            // If the user cancelled the picker
            if (event.mCancelled) {
                hideProgressDialog()

                // If the picker is still processing the resource
            } else if (event.isProcessing) {
                // The dialog opens only for an event whose mProcessing is 0. Events with any other
                // value leave the dialog as it is.
                if (event.mProcessing == 0) {
                    showProgressDialog(false, processingText)
                }

                // If the picker has processed the resource
            } else if (event.mProcessed) {

                hideProgressDialog()
                if (event.type == Resource.Type.IMAGE) {
                    // A null result, an empty cropped path or a missing file stops here, with the
                    // dialog already closed and nothing uploaded.
                    val resourceImage = event.mResult as ResourceMediaImage?
                    if (resourceImage != null && !TextUtils.isEmpty(resourceImage.fileCroppedImage)) {
                        val file = File(resourceImage.fileCroppedImage)
                        if (file.exists()) {
                            Analytics.builder().featureUsed("Update community avatar").trackEvent()
                            // Each processed image replaces any earlier observer on the user
                            // LiveData, bound to the view lifecycle. The observer detaches after
                            // the first user emission, so this file is uploaded only once.
                            communityProfileViewModel.userLiveData.removeObservers(viewLifecycleOwner)
                            communityProfileViewModel.userLiveData.observe(viewLifecycleOwner, Observer {
                                it?.run {
                                    communityProfileViewModel.userLiveData.removeObservers(viewLifecycleOwner)
                                    communityProfileViewModel.uploadAvatar(this, file)
                                    // The avatar view shows the local cropped file rather than a
                                    // server URL.
                                    avatar.load(file.absolutePath)
                                }
                            })
                        }
                    }
                }

                // If the picker failed to process the resource
            } else if (event.mFailed) {
                snackbar(event.getErrorMessage(baseActivity))
                hideProgressDialog()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These guards are needed because reading an unset lateinit throws. The fields are still
        // unset before the first profile arrives, or after a restore with missing keys.
        if (::communityUserId.isInitialized) outState.putString(USER_ID, communityUserId)
        if (::communityUsername.isInitialized) outState.putString(USER_NAME, communityUsername)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationOnClickListener { exit() }


        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.isNestedScrollingEnabled = false
        // itemAdapter must be set before the profile observer below writes into it; otherwise the
        // lateinit would throw.
        itemAdapter = ItemAdapter()
        fastAdapter = FastAdapter.with(itemAdapter)
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {
            // For notification rows the click listener goes on their container, so a tap there
            // reaches onClick. Other holders fall back to the hook's default.
            override fun onBind(holder: RecyclerView.ViewHolder): View? =
                    if (holder is CommunityNotificationItem.ViewHolder) {
                        holder.container

                    } else super.onBind(holder)

            override fun onClick(v: View, position: Int, adapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
                if (item is CommunityNotificationItem) {
                    // A notification without topicCiUri does nothing on tap. Otherwise its URI
                    // opens for this screen's person, with "Community profile" as the source.
                    item.notification.topicCiUri?.run {
                        moduleCallback.onModuleActionAsked(ModuleUri.performActionCiUri(toString()).withSource("Community profile")
                                .forPerson(this@CommunityProfileFragment.uri).build())
                    }
                }
            }
        })
        recyclerView.adapter = fastAdapter

        communityProfileViewModel.profileLiveData.observe(viewLifecycleOwner, Observer {
            // The !! makes a null profile emission throw.
            it!!.run {
                user.run {
                    // The id and username are cached so that onSaveInstanceState can write them
                    // out. Before a profile has arrived, a save leaves them out.
                    communityUserId = id
                    communityUsername = username
                    avatar.load(largeAvatarUrl())
                    // Inside user.run the bare name username is the user's field, so the TextView
                    // is reached through the fragment label.
                    this@CommunityProfileFragment.username.text = username
                    summaryContainer.applyVisibility(null != user.userSummary)
                    user.userSummary?.run {
                        // Each count is passed twice: once to choose the plural form and once as
                        // the format argument, so a count of 1 can read differently from a count
                        // of 5.
                        likes.text = resources.getQuantityString(R.plurals.module_community_profile_user_likes, likesReceived, likesReceived)
                        posts.text = resources.getQuantityString(R.plurals.module_community_profile_user_posts, postAndTopicCount, postAndTopicCount)
                    }
                }
                // Rows are rebuilt in descending id order and diffed by notification id, so the
                // adapter receives only the changes. All rows share this user, whose
                // seenNotificationId drives the highlighting.
                FastAdapterDiffUtil.set<ItemAdapter<CommunityNotificationItem>, CommunityNotificationItem, CommunityNotificationItem>(itemAdapter, notifications.sortedByDescending { it.id }.map {
                    CommunityNotificationItem(user, it)

                }, CommunityNotificationsDiffCallback())
            }
        })
        // The !! makes a null view state throw.
        communityProfileViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer { onViewStateChanged(it!!) })

        sync(59)
        sync(56)

        // This is logged on every view creation, so a recreated view logs another event.
        Analytics.builder()
                .itemViewed("Community profile")
                .trackEvent()
    }

    companion object {

        val TAG: String = CommunityProfileFragment::class.java.canonicalName

        /**
         * These are the keys for the saved id and username, written in onSaveInstanceState and
         * read back in onCreate.
         */
        private const val USER_ID = "userId"
        private const val USER_NAME = "userName"


        @JvmStatic
        fun newInstance(uri: Uri): CommunityProfileFragment = setupInstance(CommunityProfileFragment(), uri)
    }
}
