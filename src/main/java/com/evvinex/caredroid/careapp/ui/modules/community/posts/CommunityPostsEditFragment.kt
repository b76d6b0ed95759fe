/*
 * Hosts the form where a user writes a community post, or a reply, with typed or dictated text and
 * attached images, and submits it through CommunityPostEditViewModel. onViewCreated wires the
 * image-upload presenter and delegate, builds draftPost from the fragment uri's topic id and reply
 * number, and observes the view model to show the form or a join prompt and to react to submit
 * states. Picked images are uploaded one by one, and each finished upload records its short URL
 * keyed by thumbnail. On submit, createPost appends markdown image links to the body text. If
 * uploads are still running, submitPostAsked holds the submit until the last one finishes. Every
 * exit goes through the parent's ModuleCallback as a cancelled close action.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.posts

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.observe

import butterknife.BindString
import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.events.ui.SpeechEvent
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.isCommunityUser
import com.evvinex.caredroid.careapp.ui.modules.community.showCommunityJoinPrompt
import com.evvinex.caredroid.careapp.ui.modules.community.upload.CommunityImageUploadDelegate
import com.evvinex.caredroid.careapp.ui.modules.community.upload.CommunityImageUploadPresenter
import com.evvinex.caredroid.careapp.ui.modules.community.upload.CommunityImageUploadState
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.PreviewImagesLayout
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewState

import kotlinx.android.parcel.Parcelize

import java.io.File
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.isNotPresent
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.isSpeechRecognitionSupported
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.snackbar
import com.evvinex.caredroid.ktx.snackbarCheckInternet

/**
 * Registers itself as the toolbar's menu listener, so the post menu item is routed to
 * onMenuItemClick.
 */
class CommunityPostsEditFragment : BaseFragment(), Toolbar.OnMenuItemClickListener {

    /**
     * Shown only when the user observer gets a user, or when a null user is still a community
     * user; otherwise the join prompt appears instead.
     */
    @BindView(R.id.fragment_module_community_post_edit_root_layout)
    lateinit var root: LinearLayout

    @BindView(R.id.fragment_module_community_post_edit_avatar)
    lateinit var avatar: AvatarCircleView
    @BindView(R.id.fragment_module_community_post_edit_name)
    lateinit var name: TextView
    @BindView(R.id.fragment_module_community_post_edit_body)
    lateinit var body: EditText

    @BindView(R.id.fragment_module_community_post_edit_voice_fab)
    lateinit var voiceFab: FloatingActionButton

    @BindString(R.string.oops)
    lateinit var oopsText: String

    // Thumbnail path -> short url of the uploaded image
    private val shortUrlMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Tells which images are still uploading (showing progress) and which are done; both the
     * deferred submit and shortUrls depend on these two lists.
     */
    @BindView(R.id.preview_images_layout)
    lateinit var previewImagesLayout: PreviewImagesLayout

    /**
     * Set on the first dictation result and never reset; reported in both success analytics
     * events.
     */
    private var usedMicrophone: Boolean = false

    /**
     * Filled from topicLiveData and only read for the category analytics property after a
     * successful submit; it stays null if no topic arrives.
     */
    private var topic: Topic? = null
    @BindView(R.id.fragment_module_community_post_edit_toolbar)
    lateinit var toolbar: Toolbar
    private lateinit var menuItemPost: MenuItem
    /**
     * Created per view in onViewCreated; must exist before a picker event reaches uploadImage.
     */
    private lateinit var imageUploadViewDelegate: CommunityImageUploadDelegate

    // Set when the user submits while images are still uploading; the post is created once no upload is left
    private var submitPostAsked = false

    /**
     * The cast throws if the parent fragment is missing or does not implement ModuleCallback; it
     * is first evaluated on the first exit or module action.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_community_post_edit
    }

    /**
     * Fixed per fragment instance from TAG and the UTC time at construction; each firing of the
     * user observer passes this same id to trackOnce for the View event.
     */
    private val trackOnceId: String = Authorities.createTokenConst(TAG, DateUtils.getTimeNowUTCStr())

    /**
     * Assigned in onViewCreated, replaced by any non-null post from draftPostLiveData, and given
     * its raw text in createPost.
     */
    private lateinit var draftPost: Post

    /**
     * Not thread safe by design: it is only read from the main thread. The model is scoped to this
     * fragment, so the factory runs once per fragment and the topic id and reply number seen
     * then are kept for the fragment's life.
     */
    private val postEditViewModel: CommunityPostEditViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // ViewModelProviders calls create only when this fragment's store has no model yet, so
        // topicId and replyToPostNumber are read from the uri just once.
        val factory = object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                val model = CommunityPostEditViewModel(topicId(), replyToPostNumber()).apply {
                    // The model gets the application and registers its listeners before the
                    // provider hands it out.
                    setApplication(activityOrThrow().application as CareDroidApplication)
                    registerListeners()
                }
                @Suppress("UNCHECKED_CAST")
                return model as VM
            }
        }
        ViewModelProviders.of(this, factory).get(CommunityPostEditViewModel::class.java)
    }

    private val imageUploadPresenter: CommunityImageUploadPresenter by presenterProviderExt {
        CommunityImageUploadPresenter()
    }

    /**
     * newUri, for example the join uri from the join prompt, is passed on as the module result;
     * the action is a cancelled close even after a successful submit.
     */
    fun exit(newUri: Uri? = null) {
        hideProgressDialog()
        moduleCallback.onModuleActionAsked(
            ModuleUri.performActionEditCloseCancelled().withModuleResultUri(newUri).forPerson(uri).build()
        )
    }

    /**
     * Clears the pending flag first, so a later upload completion cannot submit a second time.
     */
    private fun createPost() {
        submitPostAsked = false

        val isAttachmentsPresent = !previewImagesLayout.getUrls().isEmpty()
        // Blank body text is accepted only when at least one image is in the preview layout;
        // otherwise ensureNotEmpty reports the error and submit stops.
        if (!isAttachmentsPresent &&
            !ensureNotEmpty(body, R.string.module_community_body_blank_error)) return

        // Body "Hi" with short URLs a and b gives "Hi\n![](a)\n![](b)"; with no short URLs,
        // joinToString still returns its prefix, so the result is "Hi\n".
        draftPost.raw = StringBuilder(body.text.toString()).apply {
            append(shortUrls().joinToString(separator = "\n", prefix = "\n", transform = { "![]($it)" }))
        }.toString()
        postEditViewModel.createPost(draftPost)
    }

    /**
     * Hides the progress dialog as well, because a deferred submit reaches this check while the
     * submitting dialog is showing.
     */
    private fun ensureNotEmpty(textView: TextView, @StringRes errorResId: Int): Boolean {
        val isEmpty = textView.text.isNotPresent()
        if(isEmpty) {
            hideProgressDialog()
            snackbar(getString(errorResId))
        }
        return !isEmpty
    }

    /**
     * A failed upload cancels any pending submit and closes the dialog; all other upload states
     * are ignored.
     */
    private fun onImageUploadStateChanged(state: ViewState) = when(state) {
        is CommunityImageUploadState.UploadFailed -> {
            hideProgressDialog()
            submitPostAsked = false
        }
        is CommunityImageUploadState.Uploaded -> {
            // Keyed by thumbnail so that shortUrls can look up the preview layout's finished
            // entries.
            shortUrlMap[state.thumbnail] = state.shortUrl
            // A pending submit is retried after each finished upload, and createPost runs only once
            // no other image is still uploading.
            if(submitPostAsked && previewImagesLayout.getUrlsShowingProgress().isEmpty()) createPost()
            Unit
        }
        else -> Unit
    }

    /**
     * Keeps the layout's order; finished entries with no recorded short URL, such as failed
     * uploads, are dropped by mapNotNull.
     */
    private fun shortUrls(): List<String> {
        return previewImagesLayout.getUrlsNotShowingProgress()
            .mapNotNull(shortUrlMap::get)
    }

    /**
     * By default the analytics error list holds just the snackbar message.
     */
    private fun showError(message: String, errors: List<String> = listOf(message)) {
        Analytics.builder()
            .screenInteraction()
            .name("Add post")
            .action("Submit")
            .result("Error")
            .source(ModuleUri.getSource(uri))
            .error(errors)
            .trackEvent()
        hideProgressDialog()
        snackbar(message)
    }

    /**
     * Offline taps only show the internet snackbar. Tagging the picker with TAG lets
     * onResourcePickerEvent accept only results meant for this fragment.
     */
    @OnClick(R.id.module_community_post_edit_fab)
    fun onAddImageClicked() {
        if (NetworkController.getInstance().isOnline) {
            moduleCallback.onModuleActionAsked(ModuleUri.performActionPicker(
                ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                    .withTarget(TAG)
                    .generateThumbnail())
                .forEveryone().build())
        } else {
            snackbarCheckInternet()
        }
    }

    /**
     * Always consumes back. It asks for confirmation only when text is present, so a draft with
     * images and no text closes at once.
     */
    override fun onBackButtonPressed(): Boolean {
        if(body.text.isPresent()) {
            showConfirmationDialog(null, getString(R.string.module_edit_unsaved_changes))
        } else exit()
        return true
    }

    override fun onConfirmationDialogOK() {
        exit()
    }

    /**
     * If no image is still uploading, the post is created now. Otherwise the submit is recorded
     * and a dialog is shown until onImageUploadStateChanged sees the last upload finish or one
     * fail.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.menu_community_post -> {
                if(previewImagesLayout.getUrlsShowingProgress().isEmpty()) {
                    createPost()
                } else {
                    submitPostAsked = true
                    showProgressDialog(false, R.string.submitting)
                }
                true
            }
            else -> false
        }
    }

    /**
     * Otto delivers every picker result. Results for other targets are ignored, and a processed
     * image whose original file path is empty or missing on disk is dropped without notice.
     */
    @Subscribe
    fun onResourcePickerEvent(event: ResourcePickerEvent) {
        if (!event.matchTarget(TAG)) {
            return
        }
        if (event.mProcessed) {
            if (event.type == Resource.Type.IMAGE) {
                val image = event.mResult as ResourceMediaImage?
                if(image != null && !TextUtils.isEmpty(image.filePathOriginal)) {
                    val file = File(image.filePathOriginal)
                    if (file.exists()) {
                        // The thumbnail passed here is the key that the later Uploaded state uses
                        // in shortUrlMap.
                        imageUploadViewDelegate.uploadImage(file, image.fileThumbnail)
                    }
                }
            }
        } else if (event.mFailed) {
            snackbar(event.getErrorMessage(baseActivity))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate must exist before the presenter binds to it. draftPost is set before the
        // observers below, which may replace it.
        imageUploadViewDelegate = CommunityImageUploadDelegate(viewLifecycleOwner, view, previewImagesLayout)
        imageUploadPresenter.bind(imageUploadViewDelegate)
        imageUploadPresenter.propagateStatesTo(::onImageUploadStateChanged)
        draftPost = Post(topicId = topicId(), replyToPostNumber = replyToPostNumber())
        toolbar.apply {
            setNavigationOnClickListener {
                onBackButtonPressed()
            }
            setTitle(R.string.module_community_post_edit_toolbar_title_post)
            inflateMenu(R.menu.toolbar_community_post_edit)
        }
        menuItemPost = toolbar.menu.findItem(R.id.menu_community_post)
        toolbar.setOnMenuItemClickListener(this)
        requireContext().let { context ->
            voiceFab.applyVisibility(context!!.isSpeechRecognitionSupported())
            postEditViewModel.userLiveData.observe(viewLifecycleOwner) { user ->
                when {
                    // A null user that is still a community user gets the form and a sync; anyone
                    // else is asked to join, and both choices leave this screen.
                    user == null -> when {
                        isCommunityUser() -> {
                            root.show()
                            sync(56)
                        }
                        else -> {
                            showCommunityJoinPrompt(
                                onJoinClicked = { joinUri -> exit(joinUri) },
                                onCancelClicked = { exit() }
                            )
                        }
                    }
                    else -> {
                        root.show()
                        // Focus and keyboard are set each time a non-null user arrives.
                        ViewUtils.showKeyboardAndFocus(this.context, body)
                        Analytics.builder()
                            .trackOnce(trackOnceId)
                            .screenInteraction()
                            .name("Add post")
                            .action("View")
                            .source(ModuleUri.getSource(uri))
                            .trackEvent()

                        name.text = user.username
                        avatar.load(user.smallAvatarUrl())
                    }
                }
            }
            // A null draft from the view model only closes the progress dialog; the current
            // draftPost is kept.
            postEditViewModel.draftPostLiveData.observe(viewLifecycleOwner) { post ->
                when {
                    post == null -> hideProgressDialog()
                    else -> draftPost = post
                }
            }
            postEditViewModel.topicLiveData.observe(viewLifecycleOwner) { topic ->
                if (topic != null) this.topic = topic
            }
            postEditViewModel.viewStatusLiveData.observe(viewLifecycleOwner) { status ->
                when(val change = status!!) {
                    is ViewStateChange.Submitting -> {
                        showProgressDialog(false, R.string.submitting)
                    }
                    is ViewStateChange.SubmitSuccess -> {
                        hideProgressDialog()

                        val topicId = draftPost.topicId!!
                        // After success, a sync is started for the posted topic using
                        // PostsConnector's parameters, then analytics are sent and the screen is
                        // closed.
                        sync(58, PostsConnector.postsSyncParamArgument(topicId))

                        Analytics.builder()
                            .screenInteraction()
                            .name("Add post")
                            .action("Submit")
                            .result("Success")
                            .customProperty("Used microphone", usedMicrophone)
                            .source(ModuleUri.getSource(uri))
                            .trackEvent()
                        Analytics.builder()
                            .itemAdded("Community post")
                            .source(ModuleUri.getSource(uri))
                            .customProperty("Used microphone", usedMicrophone)
                            .trackEvent()
                        // Categories are recorded only if topicLiveData delivered a topic.
                        topic?.let { Analytics.getInstance().unionProperty("Categories posted to", it.categoryId) }
                        Analytics.getInstance().incrementProperty("Post count", 1.0)

                        exit()
                    }
                    is ViewStateChange.SubmitFailure -> {
                        change.let {
                            showError(it.errorMessage, it.errorMessages)
                        }
                    }
                    is ViewStateChange.FatalError -> {
                        // FatalError and NoNetwork both use showError with a single generic
                        // message.
                        showError(getString(R.string.error_something_went_wrong))
                    }
                    is ViewStateChange.NoNetwork -> {
                        showError(getString(R.string.error_no_internet))
                    }
                    else -> {}
                }
            }
        }
    }

    @OnClick(R.id.fragment_module_community_post_edit_voice_fab)
    fun onVoiceRecognitionClickAsked() {
        moduleCallback.onModuleActionAsked(ModuleUri.performActionSpeechRecognition().forPerson(uri).build())
    }

    @Subscribe
    fun onVoiceRecognitionDone(success: SpeechEvent.Success) {
        usedMicrophone = true
        body.append(" " + success.spokenText)
        body.setSelection(body.text.length)
        ViewUtils.showKeyboardAndFocus(body.context, body)
    }

    /**
     * The topic id is the entity id of the fragment's uri; it is used both for draftPost and the
     * view model.
     */
    fun topicId(): Long {
        return ModuleUri.getEntityId(uri)
    }

    /**
     * Returns null when the uri carries no Parameters, meaning the post is not a reply to a
     * numbered post.
     */
    fun replyToPostNumber(): Int? {
        return ModuleUri.getParcelableArguments<Parameters>(uri, Parameters.KEY)?.replyToPostNumber
    }

    companion object {
        /**
         * Used as the picker target and as the analytics token prefix.
         */
        val TAG = CommunityPostsEditFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): CommunityPostsEditFragment {
            return setupInstance(CommunityPostsEditFragment(), uri)
        }
    }

    /**
     * Parcelled into the fragment uri under KEY to mark the post as a reply to the given post
     * number.
     */
    @Parcelize
    data class Parameters(val replyToPostNumber: Int): Parcelable {
        companion object {
            val KEY = Parameters::class.java.canonicalName
        }
    }
}
