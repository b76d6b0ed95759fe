/*
 * Shows a username form for joining the community and reports the outcome to the parent fragment,
 * which must implement ModuleCallback. A Join click checks that the field is not empty and passes
 * its text to an activity-scoped CommunityJoinViewModel. The fragment then watches that model's
 * view state to show progress, log analytics, run the optional postAction and close, or to show
 * the error on the field. postAction is kept through recreation with the saved-instance bundle.
 * Every close goes through exit, which is ignored while a submit is in progress.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import butterknife.BindView
import butterknife.OnClick
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.snackbarCheckInternet

/**
 * Lets the user choose a username to join the community
 */
class CommunityJoinFragment : BaseFragment(), ModuleCallback {

    companion object {
        val TAG: String = CommunityJoinFragment::class.java.canonicalName
        /**
         * Bundle key under which postAction is saved in onSaveInstanceState and read back in
         * onViewCreated.
         */
        val KEY_POST_ACTION = Authorities.createKeyConst(CommunityJoinFragment.TAG, "post_action")

        /**
         * Handles to instantiate of the present fragment
         *
         * @return An instance of CommunityJoinFragment
         */
        @JvmStatic
        fun newInstance(uri: Uri): CommunityJoinFragment {
            return setupInstance(CommunityJoinFragment(), uri)
        }
    }

    @BindView(R.id.fragment_module_community_join_toolbar) lateinit var toolbar: Toolbar
    @BindView(R.id.fragment_module_community_join_input) lateinit var username: TextInputLayoutExt

    /**
     * The cast runs on first use, so a parent that does not implement ModuleCallback fails with an
     * exception at that moment, not when the fragment is attached.
     */
    val moduleCallback by lazy { parentFragment as ModuleCallback }
    var postAction: CommunityJoinPostAction? = null

    /**
     * Scoped to the activity, so the model outlives this fragment's view and survives
     * configuration changes. The factory runs only when the activity has no CommunityJoinViewModel
     * yet.
     */
    private val joinViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(activityOrThrow(), object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                // The model gets its application and listeners before it is returned, so it is
                // fully wired before get() hands it out.
                val viewModel = CommunityJoinViewModel()
                viewModel.setApplication(activityOrThrow().application as CareDroidApplication)
                viewModel.registerListeners()
                return viewModel as VM
            }
        }).get(CommunityJoinViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_community_join
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without saved state this keeps any action set before the view was created.
        postAction = savedInstanceState?.getParcelable<CommunityJoinPostAction>(KEY_POST_ACTION) ?: postAction

        // Keeps autofill away from the username field
        if (PlatformUtils.hasOreo()) {
            val userInput = username
            userInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
        }

        toolbar.setNavigationOnClickListener { exit() }

        // The !! throws if a null state is ever posted. States this fragment does not handle fall
        // to the empty else branch.
        joinViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer<ViewStateChange> { viewState ->
            when (val change = viewState!!) {
                is ViewStateChange.Submitting -> showProgressDialog(false, R.string.submitting)
                is ViewStateChange.SubmitSuccess -> {
                    Analytics.builder()
                            .screenInteraction()
                            .name("Community sign up")
                            .action("Submit")
                            .result("Success")
                            .source(ModuleUri.getSource(uri))
                            .trackEvent()

                    sync(11)
                    sync(56, 55)

                    // Runs after the analytics event and the syncs, and before exit, while the
                    // fragment is still attached to its parent.
                    postAction?.perform()
                    // The LiveData value is SubmitSuccess at this point, not Submitting, so exit
                    // goes ahead and passes along the module result URI.
                    exit(ModuleUri.getModuleResultUri(uri))
                }
                is ViewStateChange.SubmitFailure -> {
                    Analytics.builder()
                            .screenInteraction()
                            .name("Community sign up")
                            .action("Submit")
                            .result("Error")
                            .error(change.errorMessages)
                            .source(ModuleUri.getSource(uri))
                            .trackEvent()
                    // Shows the error on the field and hides the dialog, leaving the user on the
                    // form to try again.
                    username.applyError((change).errorMessage)
                    hideProgressDialog()
                }
                is ViewStateChange.NoNetwork -> snackbarCheckInternet()
                else -> {}
            }
        })

        // Any non-null user emitted by the model closes the screen with no result URI.
        joinViewModel.userLiveData.observe(viewLifecycleOwner, Observer { user ->
            if (user != null) {
                exit()
            }
        })

        focusOnUsername()
        Analytics.builder()
                .screenInteraction()
                .name("Community sign up")
                .action("View")
                .source(ModuleUri.getSource(uri))
                .trackEvent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null postAction is stored as null, so the restore step in onViewCreated falls back to
        // the current field.
        outState.putParcelable(KEY_POST_ACTION, postAction)
    }

    override fun onBackButtonPressed(): Boolean {
        exit()
        // Returning true marks the back press as handled even when exit does nothing during a
        // submit.
        return true
    }

    /**
     * Handles click behavior on Join button
     */
    @OnClick(R.id.module_community_join_cta)
    fun onJoinClicked() {
        ViewUtils.closeKeyboardWithDelay(activity, 300)
        // Only non-empty input reaches the model. Otherwise the field gets focus and the keyboard
        // again.
        if (username.ensureNotEmpty()) {
            val user = username.text
            joinViewModel.joinCommunity(user)
        } else {
            focusOnUsername()
        }
    }

    /**
     * Calls back the container when a submodule interaction happens
     *
     * @param uri The [Uri] corresponding to the action the user made in a submodule
     */
    override fun onModuleActionAsked(uri: Uri) {
        // Passes submodule actions straight up to the parent fragment.
        moduleCallback.onModuleActionAsked(uri)
    }

    fun exit(resultUri: Uri? = null) {
        // While a submit is in progress, the toolbar, back button and user observer cannot close
        // the screen. The progress dialog stays up until a later state arrives.
        if (joinViewModel.viewStatusLiveData.value != ViewStateChange.Submitting) {
            hideProgressDialog()
            // Builds a cancelled-close action for this module's URI, adding resultUri when one is
            // given, and hands it to the parent.
            moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                    .withModuleResultUri(resultUri)
                    .forPerson(uri)
                    .build())
        }
    }

    /**
     * Gives focus to the username text field
     */
    fun focusOnUsername() {
        // Called when the view is created and after an empty submit, so typing can start at once.
        ViewUtils.showKeyboardAndFocus(context, username.editText)
    }
}
