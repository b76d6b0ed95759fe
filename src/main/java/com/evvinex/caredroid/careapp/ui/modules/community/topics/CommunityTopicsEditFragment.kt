/*
 * Provides the screen where a community member writes a new topic, with a title, a body and
 * optional images, for the category id read from the fragment's uri. onViewCreated wires an image
 * upload presenter and its delegate, then observes the view model's user, draft topic and submit
 * status LiveData; the status observer drives the progress dialog, analytics and closing. Picked
 * images arrive through Otto events, get uploaded by the delegate, and each upload result fills
 * shortUrlMap. On posting, createTopic appends those short URLs to the body as image markup. If
 * uploads are still running, posting sets submitTopicAsked and onImageUploadStateChanged submits
 * once no preview shows progress.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvinex.caredroid.ktx.isSpeechRecognitionSupported
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.isNotPresent
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.snackbar
import com.evvinex.caredroid.ktx.snackbarCheckInternet

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent
import com.evvinex.caredroid.careapp.events.ui.SpeechEvent
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector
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

import java.io.File

import kotlin.LazyThreadSafetyMode

class CommunityTopicsEditFragment : BaseFragment(), Toolbar.OnMenuItemClickListener {

    //region FIELDS
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    /**
     * Built once per fragment instance from TAG and the current UTC time, so every re-emission of
     * the user hands trackOnce the same id.
     */
    private val trackOnceId = Authorities.createTokenConst(TAG, DateUtils.getTimeNowUTCStr())

    /**
     * NONE skips locking; the first access, in onViewCreated, creates or fetches the view model.
     */
    private val topicsEditViewModel by lazy(LazyThreadSafetyMode.NONE) {

        // The view model is scoped to this fragment, so it outlives this fragment's view and
        // survives configuration changes. The factory runs once per fragment, so categoryId() and
        // registerListeners() apply to this fragment's category.
        val viewModelProvider = ViewModelProvider(this@CommunityTopicsEditFragment, object: ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
                val viewModel = CommunityTopicsEditViewModel(categoryId())
                // activityOrThrow requires the fragment to be attached when the factory runs.
                viewModel.setApplication(this@CommunityTopicsEditFragment.activityOrThrow().application as CareDroidApplication)
                viewModel.registerListeners()

                // The factory ignores modelClass and always builds CommunityTopicsEditViewModel;
                // the get below asks for exactly that class.
                return viewModel as VM
            }
        })
        // get returns the stored instance when one exists, so the factory body runs only the first
        // time.
        return@lazy viewModelProvider.get(CommunityTopicsEditViewModel::class.java)
    }

    private val imageUploadPresenter by presenterProviderExt { CommunityImageUploadPresenter() }

    /**
     * Set in onViewCreated; onResourcePickerEvent uses it, so a picker event before the first view
     * creation would throw UninitializedPropertyAccessException.
     */
    private lateinit var imageUploadViewDelegate: CommunityImageUploadDelegate

    @BindView(R.id.root)
    lateinit var root: LinearLayout

    @BindView(R.id.avatar)
    lateinit var avatar: AvatarCircleView

    @BindView(R.id.name)
    lateinit var name: TextView

    @BindView(R.id.fragment_module_community_topic_edit_toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.fragment_module_community_topic_edit_title)
    lateinit var title: EditText

    @BindView(R.id.fragment_module_community_topic_edit_body)
    lateinit var body: EditText

    @BindView(R.id.fragment_module_community_topic_edit_preview)
    lateinit var previewImagesLayout: PreviewImagesLayout

    @BindView(R.id.fragment_module_community_topic_edit_voice)
    lateinit var voiceFab: FloatingActionButton

    private lateinit var menuItemPost: MenuItem

    /**
     * Starts as a local Topic holding only the category id, is replaced whenever the view model
     * emits a draft, and is filled in by createTopic before it is submitted.
     */
    lateinit var draftTopic: Topic

    /**
     * Maps a thumbnail key from an upload state to its uploaded short URL; shortUrls looks keys up
     * with the strings previewImagesLayout returns, so both must use the same form.
     */
    private var shortUrlMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Set by any speech result and reported as "Used microphone" in the submit analytics.
     */
    private var usedMicrophone = false

    // Flag set when user submit topic, we wait for image upload to be done before actually submitting
    private var submitTopicAsked = false

    //endregion

    //region COMPANION

    companion object {
        val TAG: String = CommunityTopicsEditFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): CommunityTopicsEditFragment {
            val fragment = setupInstance(CommunityTopicsEditFragment(), uri)
            return fragment
        }
    }

    //endregion

    //region PUBLIC METHODS

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new delegate is created for every view, tied to viewLifecycleOwner and the preview
        // layout, and then bound to the presenter, which outlives the view.
        imageUploadViewDelegate = CommunityImageUploadDelegate(viewLifecycleOwner, view, previewImagesLayout)
        imageUploadPresenter.bind(imageUploadViewDelegate)
        // Routes every upload state to onImageUploadStateChanged, which fills shortUrlMap and may
        // trigger a deferred submit.
        imageUploadPresenter.propagateStatesTo(::onImageUploadStateChanged)

        draftTopic = Topic(categoryId = categoryId())

        // Manage toolbar
        toolbar.setNavigationOnClickListener { onBackButtonPressed() }
        toolbar.setTitle(R.string.module_community_post_edit_toolbar_title_topic)
        toolbar.inflateMenu(R.menu.toolbar_community_post_edit)
        menuItemPost = toolbar.menu.findItem(R.id.menu_community_post)
        toolbar.setOnMenuItemClickListener(this)

        // The voice button is shown only when the device supports speech recognition.
        voiceFab.applyVisibility(requireContext().isSpeechRecognitionSupported())

        // Check the user
        topicsEditViewModel.userLiveData.observe(viewLifecycleOwner, Observer { user ->
            if (user == null) {
                // If there are no user, it should be created we overwise exit
                if (isCommunityUser()) {
                    // A community user whose user data is missing triggers a sync; root stays as
                    // laid out because root.show() runs only in the non-null branch.
                    sync(56)
                } else {
                    // Joining closes the editor and hands back joinUri as the module result;
                    // dismissing closes it with no result.
                    showCommunityJoinPrompt(null, uri, null, { joinUri -> exit(joinUri) }, { exit() })
                }
            } else {
                root.show()

                // Focus starts on the title once a user is known.
                ViewUtils.showKeyboardAndFocus(context, title)

                Analytics.builder()
                        .trackOnce(trackOnceId)
                        .screenInteraction()
                        .name("Add topic")
                        .action("View")
                        .source(ModuleUri.getSource(uri))
                        .trackEvent()

                name.text = user.username
                avatar.load(user.smallAvatarUrl())
            }
        })

        // Check the draft topic, set by the view model
        topicsEditViewModel.draftTopicLiveData.observe(viewLifecycleOwner, Observer { topic ->
            if (topic == null) {
                // A null draft only hides the progress dialog; draftTopic keeps its current value.
                hideProgressDialog()
            } else {
                draftTopic = topic
            }
        })

        // Check the result of the topic submitting, in case of error, invoking showError()
        topicsEditViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer { change ->
            when (change!!) {
                is ViewStateChange.Submitting -> showProgressDialog(false, R.string.submitting)
                is ViewStateChange.SubmitSuccess -> {
                    hideProgressDialog()

                    // Sync the topics of this category and the category list
                    sync(57, TopicsConnector.topicsSyncParamArgument(draftTopic.categoryId, 0))
                    sync(56)

                    Analytics.builder()
                            .screenInteraction()
                            .name("Add topic")
                            .action("Submit")
                            .result("Success")
                            .customProperty("Used microphone", usedMicrophone)
                            .source(ModuleUri.getSource(uri))
                            .trackEvent()

                    Analytics.builder()
                            .itemAdded("Community topic")
                            .source(ModuleUri.getSource(uri))
                            .customProperty("Used microphone", usedMicrophone)
                            .trackEvent()

                    // Adds the category id to the set-like "Categories posted to" property and
                    // bumps "Topic count" by one.
                    Analytics.getInstance().unionProperty("Categories posted to", draftTopic.categoryId)
                    Analytics.getInstance().incrementProperty("Topic count", 1.0)

                    // After a successful submit the editor closes without a result uri.
                    exit()
                }
                is ViewStateChange.SubmitFailure -> showError(change.errorMessage, change.errorMessages)
                is ViewStateChange.FatalError -> {
                    showError(getString(R.string.error_something_went_wrong))
                }
                is ViewStateChange.NoNetwork -> {
                    showError(getString(R.string.error_no_internet))
                }
                else -> {}
            }
        })

    }

    override fun getLayoutId(): Int = R.layout.fragment_module_community_topic_edit

    override fun onBackButtonPressed(): Boolean {
        when {
            // Only title and body text count as unsaved work; attached images alone close the
            // editor without asking.
            title.text.isPresent() || body.text.isPresent() -> {
                showConfirmationDialog(null, getString(R.string.module_edit_unsaved_changes))
                return true
            }
            else -> {
                cancelAddTopic()
                // Both branches return true, so the back press is always consumed here.
                return true
            }
        }
    }

    override fun onConfirmationDialogOK() {
        cancelAddTopic()
    }

    /**
     * Read from the fragment's uri each time; used for the view model, the initial draft and again
     * in createTopic.
     */
    fun categoryId(): Long {
        return ModuleUri.getEntityId(uri)
    }

    @OnClick(R.id.module_community_topic_edit_fab)
    fun onAddImageClicked() {
        // Picking is only offered online; offline it shows the check-internet snackbar instead.
        if (NetworkController.getInstance().isOnline) {
            // Targets TAG so onResourcePickerEvent accepts only its own results, and
            // generateThumbnail makes the result carry the fileThumbnail handed to the upload.
            moduleCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                    .withTarget(TAG)
                    .generateThumbnail()
            ).forEveryone().build())
        } else {
            snackbarCheckInternet()
        }
    }

    /**
     * Logs a Cancel event, then closes without a result uri.
     */
    fun cancelAddTopic() {
        Analytics.builder()
            .screenInteraction()
            .name("Add topic")
            .action("Cancel")
            .source(ModuleUri.getSource(uri))
            .trackEvent()


        exit()
    }
    //endregion

    //region ---> OTTO EVENTS

    @Subscribe
    fun onVoiceRecognitionDone(event: SpeechEvent.Success) {
        usedMicrophone = true

        // Text goes to the title only if it has focus, otherwise to the body; for example, title
        // "Hello" plus spoken "world" gives "Hello world".
        val editText = if (title.isFocused) title else body
        editText.append(" " + event.spokenText)
        editText.setSelection(editText.text.length)

        // Focus then moves to the body even when the spoken text went into the title.
        ViewUtils.showKeyboardAndFocus(editText.context, body)
    }

    @Subscribe
    fun onResourcePickerEvent(event: ResourcePickerEvent) {
        // Picker results meant for another screen are ignored.
        if (!event.matchTarget(TAG)) {
            return
        }

        // Only processed image results with a non-empty original path pointing at an existing file
        // are uploaded; anything else is silently dropped, and only a failed event shows an error.
        if (event.mProcessed) {
            if (event.type == Resource.Type.IMAGE) {
                val result = event.mResult as ResourceMediaImage?
                if (result != null && !TextUtils.isEmpty(result.filePathOriginal)) {
                    val fileOriginal = File(result.filePathOriginal)
                    if (fileOriginal.exists()) {
                        val fileThumbnail = result.fileThumbnail
                        imageUploadViewDelegate.uploadImage(fileOriginal, fileThumbnail)
                    }
                }
            }
        } else if (event.mFailed) {
            snackbar(event.getErrorMessage(baseActivity))
        }
    }
    //endregion

    //region PRIVATE METHODS

    private fun ensureNotEmpty(view: TextView, msgRes: Int): Boolean {
        // When the field has no text as judged by isNotPresent, hides the progress dialog, which
        // may be showing for a deferred submit, and shows msgRes; returns true when the field has
        // text.
        val err = view.text.isNotPresent()
        if (err) {
            hideProgressDialog()

            snackbar(getString(msgRes))
        }
        return !err
    }

    /**
     * With no list given, the analytics error list is just the single message.
     */
    private fun showError(error: String, errorMessages: List<String> = listOf(error)) {
        Analytics.builder()
                .screenInteraction()
                .name("Add topic")
                .action("Submit")
                .result("Error")
                .source(ModuleUri.getSource(uri))
                .error(errorMessages)
                .trackEvent()

        hideProgressDialog()

        snackbar(error)
    }

    private fun createTopic() {
        // Cleared first, so an upload that finishes after this call does not submit again.
        submitTopicAsked = false

        ViewUtils.closeKeyboardWithDelay(activity, 300)

        // The title is always required; the body is required only when no preview image exists,
        // and short-circuiting skips its check and snackbar then. Title "Hi", empty body and one
        // image passes.
        if (ensureNotEmpty(title, R.string.module_community_title_blank_error)
                && (previewImagesLayout.getUrls().isNotEmpty() || ensureNotEmpty(body, R.string.module_community_body_blank_error))) {

            draftTopic.categoryId = categoryId()
            draftTopic.title = title.text.toString()
            // joinToString always writes the prefix, so body "Text" with urls a and b becomes
            // "Text\n![](a)\n![](b)", and with no urls "Text\n".
            draftTopic.raw =
                    "${body.text}" +
                            shortUrls().joinToString(prefix = "\n", separator = "\n") { "![]($it)" }

            // The outcome comes back through viewStatusLiveData, observed in onViewCreated.
            topicsEditViewModel.createTopic(draftTopic)
        }
    }

    /**
     * Closes the editor through moduleCallback, attaching postedEntityUri as the module result
     * when it is given.
     */
    internal fun exit(postedEntityUri: Uri? = null) {
        hideProgressDialog()

        // Close the editor, handing back the posted entity uri if any
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(postedEntityUri)
                .forPerson(uri)
                .build())
    }

    private fun onImageUploadStateChanged(state: ViewState) {
        when (state) {
            is CommunityImageUploadState.Uploaded -> {
                // Each finished upload maps its thumbnail key to the short URL that goes into the
                // topic body. If several uploads were pending, the last to finish calls
                // createTopic again, which resets submitTopicAsked. Later completions therefore do
                // not resubmit.
                shortUrlMap[state.thumbnail] = state.shortUrl

                // Image upload is done, if we asked to submit the topic, we can submit it
                if (submitTopicAsked && previewImagesLayout.getUrlsShowingProgress().isEmpty()) {
                    // The topic is created only once no image is still showing progress.
                    // shortUrls() only reads thumbnails that are no longer showing progress.
                    createTopic()
                }
            }
            is CommunityImageUploadState.UploadFailed -> {
                // Dropping the mapping keeps this image's URL out of the topic body built by
                // shortUrls.
                shortUrlMap.remove(state.thumbnail)

                // The file cannot be uploaded
                hideProgressDialog()

                // Ensure to not force submit
                submitTopicAsked = false
            }
        }
    }

    private fun shortUrls(): List<String> {
        // Keeps previewImagesLayout's order, reads only finished previews, and drops any thumbnail
        // without a short URL through mapNotNull.
        return previewImagesLayout.getUrlsNotShowingProgress().mapNotNull { shortUrlMap[it] }
    }

    //endregion

    //region LISTENERS

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returns true for the post item it handles and false for any other item.
        when (item.itemId) {
            R.id.menu_community_post -> {
                // Post only if there are no image currently being uploaded ("upload in progress")
                if (previewImagesLayout.getUrlsShowingProgress().isEmpty()) {
                    createTopic()
                } else {
                    // Images are still uploading, submit once they are done
                    submitTopicAsked = true
                    showProgressDialog(false, R.string.submitting)
                }

                return true
            }
            else -> return false
        }

    }

    @OnClick(R.id.fragment_module_community_topic_edit_voice)
    fun onVoiceRecognitionClickAsked() {
        // Asks the host to run speech recognition; recognized text comes back through
        // onVoiceRecognitionDone.
        moduleCallback.onModuleActionAsked(ModuleUri.performActionSpeechRecognition()
                .forPerson(uri)
                .build())
    }

    //endregion


}
