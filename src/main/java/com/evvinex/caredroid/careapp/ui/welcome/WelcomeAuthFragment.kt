/*
 * Runs the welcome screen's email and password form in either sign-in or sign-up mode, hands the
 * built credentials to a host callback, and reacts to that host's success or failure reports by
 * swapping between the form and a progress view. The host also drives the contacts permission
 * flow. The autofill button asks it for permission, and its answer either starts a cursor loader
 * or returns focus to the email field. The loader finds the contact id for the device's primary
 * email; its result fills the email field and the account contact that sign-up later puts into its
 * credentials. The mode, primary email, matched contact and Smart Lock credential are saved and
 * restored across recreation. The error-alert and user-transition presenters are created once in
 * onCreate and bound to views in onViewCreated.
 */
package com.evvinex.caredroid.careapp.ui.welcome

import android.Manifest
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Email
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import butterknife.BindView
import butterknife.OnClick
import butterknife.OnEditorAction
import butterknife.OnFocusChange
import butterknife.OnTextChanged

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.content.loader.ProviderCursorLoader
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.CareGiverSettings
import com.evvinex.caredroid.careapp.model.Contact
import com.evvinex.caredroid.careapp.model.Dossier
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.model.base.BaseCredentials
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials
import com.evvinex.caredroid.careapp.model.base.SessionCredentials
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.ui.activity.WelcomeActivity
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionUtil
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertPresenter
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionPresenter
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionViewState
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.ui.welcome.AuthenticationFragmentInterface.Callback
import com.evvinex.caredroid.careapp.ui.welcome.AuthenticationFragmentInterface.Parameters
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.textfield.TextInputEditText
import com.talmetec.amalia.core.ViewState

import org.json.JSONArray

/**
 * Also serves as the loader callback for the contact lookup and as the debug page's callback,
 * which it forwards to the host.
 */
open class WelcomeAuthFragment : BaseWelcomeFragment(), AuthenticationFragmentInterface, LoaderManager.LoaderCallbacks<LoaderResult<Cursor>>, WelcomePageDebugFragment.Callback {

    @BindView(R.id.toolbar) lateinit var mToolbar: Toolbar
    @BindView(R.id.welcome_authentication_appbar_layout) lateinit var mAppBarLayout: AppBarLayout
    @BindView(R.id.welcome_authentication_page_bloc_header_container) lateinit var mHeaderContainer: LinearLayout
    @BindView(R.id.welcome_authentication_page_email_container) lateinit var mEmailContainer: TextInputLayoutExt
    @BindView(R.id.autoFillBtn) lateinit var mAutofillBtn: Button
    @BindView(R.id.owlLogo) lateinit var mOwlLogo: ImageView
    @BindView(R.id.welcome_authentication_page_form_container) lateinit var mLoginFormContainer: LinearLayout
    @BindView(R.id.welcome_authentication_page_toolbar_toggle_mode) lateinit var mToolbarToggleModeBtn: SpannableTextView
    @BindView(R.id.welcome_authentication_page_progress) lateinit var mProgressContainer: FrameLayout

    @BindView(R.id.welcome_page_authentication_page_authentication_btn) lateinit var mAuthenticationBtn: PillButton

    @BindView(R.id.welcome_authentication_page_forgot_password_btn) lateinit var mForgotPasswordBtn: Button
    @BindView(R.id.welcome_authentication_page_password_container) lateinit var mPasswordContainer: TextInputLayoutExt
    @BindView(R.id.welcome_authentication_page_password) lateinit var mPassword: TextInputEditText

    @BindView(R.id.welcome_authentication_page_title) lateinit var mTitle: TextView
    @BindView(R.id.email) lateinit var mEmail: AutoCompleteTextView
    @BindView(R.id.viewDelegateAnchor) lateinit var mViewDelegateAnchor: FrameLayout

    /**
     * Starts as FALLBACK, and setCallback puts FALLBACK back for null, so calls made before attach
     * never hit a null callback.
     */
    private var mCallback: Callback = Callback.FALLBACK
    private var mSnackBarInstance: Snackbar? = null
    /**
     * 0 matches neither Mode constant. With 0, setPageViewSettings sets no mode-specific texts,
     * and a valid submit reaches the throwing else branch of onSignUpOrInClicked.
     */
    private var mMode: Int = 0
    /**
     * Filled from the device contacts in onLoadFinished; createNewUserCredentials either reuses it
     * or replaces it with a fresh contact.
     */
    private var mUserAccountContact: Contact? = null
    /**
     * Primary account email read in loadContactInfo; it is the selection argument of the contact
     * loader and is written back into the email field after recreation.
     */
    private var mUserPrimaryEmail: String? = null
    private var mLogoHidden: Boolean = false
    /**
     * Set by onCredentialsProvided; its id is compared with the contact's home email to decide
     * whether its given and family names go into the sign-up contact.
     */
    private var mSmartLockCredentials: Credential? = null

    /**
     * The presenters are created in onCreate and the view delegates in onViewCreated, so every new
     * view gets fresh delegates bound to the same presenters.
     */
    lateinit var mErrorAlertPresenter: ErrorAlertPresenter
    lateinit var mErrorAlertViewDelegate: ErrorAlertViewDelegate
    lateinit var mUserTransitionPresenter: UserTransitionPresenter
    lateinit var mUserTransitionViewDelegate: UserTransitionViewDelegate

    override fun getLayoutId(): Int {
        return R.layout.fragment_welcome_auth_page
    }

    override fun getMode(): Int {
        return mMode
    }

    override fun getUri(): Uri {
        return Uri.EMPTY
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity becomes the callback only when it implements Callback; otherwise the
        // current callback is kept.
        if (context is Callback) setCallback((context as Callback?)!!)
    }

    /**
     * Undoes what onAuthenticationSucceeded did by showing the form again and hiding the progress
     * view. A cause of any other type stops there, with no message shown.
     */
    override fun onAuthenticationFailed(e: Exception) {
        if (!ensureView()) return

        ViewUtils.toggleVisibility(true, mHeaderContainer, mLoginFormContainer, mAppBarLayout)
        mProgressContainer.visibility = View.GONE

        when (e.cause) {
            is UnauthorizedException, is UnprocessableEntityException -> {
                // Both exception types are cast to ServerException to read the REST status, so the
                // cast relies on them being its subtypes.
                val restStatus = (e.cause as ServerException).mRestStatus
                when {
                    // Error code 3 shows the error alert in the shared anchor. For any other code,
                    // only an UnauthorizedException produces the snackbar, so an
                    // UnprocessableEntityException with another code shows nothing more.
                    restStatus.mErrorCode == 3 -> {
                        mViewDelegateAnchor.visibility = View.VISIBLE
                        mErrorAlertPresenter.refreshState(restStatus.errorAlert)
                    }
                    e.cause is UnauthorizedException -> {
                        mViewDelegateAnchor.visibility = View.GONE
                        val errors = (e.cause as UnauthorizedException).mRestStatus.errorsAsString
                        val snack = Snackbar.make(view!!, errors, Snackbar.LENGTH_LONG)
                        // The snackbar action shows the password as plain text, focuses it, and
                        // puts the cursor after the last character so the user can correct it.
                        snack.setAction(R.string.welcome_authentication_page_show_password) {
                            togglePasswordVisibility(true)
                            focusOnField(mPassword)
                            mPassword.setSelection(mPassword.text!!.length)
                            Analytics.getInstance().trackEvent(Analytics.builder()
                                    .event("Preboarding action")
                                    .page("Sign in")
                                    .action("Show password")
                                    .build())
                        }
                        ((snack.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).actionView.setTextColor(Color.RED)
                        snack.show()
                    }
                }
            }
        }
    }

    /**
     * Hides the header, form and app bar and shows the progress view while the host finishes;
     * onAuthenticationFailed reverses this.
     */
    override fun onAuthenticationSucceeded() {
        if (!ensureView()) return
        ViewUtils.toggleVisibility(false, mHeaderContainer, mLoginFormContainer, mAppBarLayout)
        mProgressContainer.visibility = View.VISIBLE
    }

    @OnClick(R.id.autoFillBtn)
    fun onAutoFillClicked() {
        // The host requests the permission and answers through one of the three
        // onContactPermission methods below.
        mCallback.onWelcomePageAskPermission()
    }

    override fun onContactPermissionAccepted() {
        if (!ensureView()) return
        trackContactsPermissionResult(true)
        // Permission is now granted, so the contact lookup can run and the autofill button is no
        // longer needed.
        loadContactInfo()
        ViewUtils.toggleVisibility(false, mAutofillBtn)
    }

    override fun onContactPermissionDenied() {
        if (!ensureView()) return
        trackContactsPermissionResult(false)
        focusOnField(mEmail)
    }

    override fun onContactPermissionPermanentlyDenied() {
        if (!ensureView()) return
        // Runs the denial path first (tracking and email focus), then reevaluates the button. With
        // the permission permanently denied after a request, setAutofillLogic hides the button and
        // calls loadContactInfo, which does nothing without the permission.
        onContactPermissionDenied()
        setAutofillLogic()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the fields written by onSaveInstanceState; a first creation leaves the defaults
        // in place.
        savedInstanceState?.let {
            mUserPrimaryEmail = it.getString(KEY_STATE_PRIMARY_EMAIL)
            mUserAccountContact = it.getParcelable(KEY_STATE_YOUR_ACCOUNT)
            mSmartLockCredentials = it.getParcelable(KEY_SMART_LOCK_CREDENTIALS)
            mMode = it.getInt(KEY_MODE)
        }
        mErrorAlertPresenter = provideErrorAlertPresenter(this)
        mUserTransitionPresenter = provideUserTransitionPresenter(this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResult<Cursor>> {
        // Queries the contacts Email data rows whose address equals mUserPrimaryEmail and fetches
        // only the contact id column; any other loader id throws.
        return if (id == YOUR_CONTACT_LOADER_ID) {
            ProviderCursorLoader(activity, Email.CONTENT_URI,
                    arrayOf(Email.CONTACT_ID), Email.DATA + "=?", arrayOf(mUserPrimaryEmail), null)
        } else throw IllegalArgumentException("Unknown loader $id")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCredentialsProvided(credential: Credential?) {
        if (!ensureView()) return
        mSmartLockCredentials = credential
        // A null credential means nothing was picked, so the user is simply sent to the email
        // field.
        if (credential == null) {
            focusOnField(mEmail)
            return
        }
        // The credential name is passed as userName, but setAuthFields only uses the email
        // address.
        setAuthFields(credential.name, credential.id)
    }

    override fun onDestroyView() {
        // Destroying the loader together with the view stops onLoadFinished for this lookup once
        // its target views are gone; loadContactInfo starts a new one when needed.
        loaderManager.destroyLoader(YOUR_CONTACT_LOADER_ID)
        super.onDestroyView()
    }

    @OnTextChanged(R.id.email)
    fun onEmailFieldChanged(editable: Editable) {
        // Rechecked on every keystroke because the autofill button is shown only while the email
        // field is empty.
        ViewUtils.toggleVisibility(shouldShowAutoFillButton(), mAutofillBtn)
    }

    @OnFocusChange(R.id.welcome_authentication_page_password, R.id.email)
    fun onEmailOrPasswordFocusChange(hasFocus: Boolean) {
        // The first focus on either field hides the logo; mLogoHidden stays true afterwards, so it
        // is removed only once.
        if (hasFocus) {
            hideLogo()
        }
    }

    @OnClick(R.id.welcome_authentication_page_forgot_password_btn)
    fun onForgotPasswordClicked() {
        IntentUtils.launchBrowserIntent(activity, getString(R.string.welcome_page_sign_forgot_password_link))
        // The analytics page is resolved from the current mode, so the same button reports under
        // sign in or sign up.
        WelcomePageAnalytics.trackButtonPress(WelcomePageAnalytics.resolveAnalyticsPage(getMode()), "Forgot password")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The mode is saved too, so a recreated fragment reopens in the same sign-in or sign-up
        // layout.
        outState?.putString(KEY_STATE_PRIMARY_EMAIL, mUserPrimaryEmail)
        outState?.putParcelable(KEY_STATE_YOUR_ACCOUNT, mUserAccountContact)
        outState?.putParcelable(KEY_SMART_LOCK_CREDENTIALS, mSmartLockCredentials)
        outState?.putInt(KEY_MODE, getMode())
        super.onSaveInstanceState(outState)
    }

    @OnClick(R.id.welcome_page_authentication_page_authentication_btn)
    fun onSignUpOrInClicked() {
        if (!ensureView()) return
        // The offline check comes before validation, so without a connection the form is not
        // validated and only a short snackbar and an error event are produced.
        if (!NetworkController.getInstance().isOnline) {
            showSnackBarMessage(R.string.error_check_internet)
            mCallback.onWelcomePageTrackErrorAsked("Internet unavailable")
            return
        }
        ViewUtils.changeKeyboardVisibilityFromWindow(activity, mPassword, false)
        // isFormValid also moves focus to the first bad field and reports analytics, so it runs
        // even when the form turns out invalid.
        if (isFormValid()) {
            val email = mEmailContainer.getText()
            val password = mPasswordContainer.getText()
            when (getMode()) {
                Mode.SIGN_IN -> {
                    // Sign in sends only the email and password; sign up sends credentials that
                    // also carry a new Person from createNewUserCredentials.
                    val sessionCredentials = SessionCredentials.create(email, password)
                    mCallback.onWelcomePageSignAsked(sessionCredentials)
                }
                Mode.SIGN_UP -> {
                    val sessionCreationCredentials = createNewUserCredentials(email, password)
                    mCallback.onWelcomePageSignAsked(sessionCreationCredentials)
                }
                else -> {
                    throw IllegalStateException("Undefined mode boooo!")
                }
            }
        }
    }

    @OnClick(R.id.welcome_authentication_page_toolbar_toggle_mode)
    fun onToggleWelcomeModeModeClicked() {
        ViewUtils.closeKeyboardWithDelay(activity, 0)
        // The fragment does not change its own mode; it asks the host for the opposite one. For
        // example, mode 1 asks for 2, while mode 2 or the unset 0 asks for 1.
        val mode = if (getMode() == Mode.SIGN_IN) Mode.SIGN_UP else Mode.SIGN_IN
        mCallback.onWelcomePageActionAsked(mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both delegates share mViewDelegateAnchor, whose visibility onAuthenticationFailed
        // switches when an error alert is shown.
        mErrorAlertViewDelegate = provideErrorAlertViewDelegate(this, mViewDelegateAnchor)
        mErrorAlertPresenter.bind(mErrorAlertViewDelegate)

        mUserTransitionViewDelegate = provideUserTransitionViewDelegate(this, mViewDelegateAnchor)
        mUserTransitionPresenter.bind(mUserTransitionViewDelegate)

        // Each state the transition presenter emits is routed to onUserTransitionStatus.
        mUserTransitionPresenter.propagateStatesTo {
            onUserTransitionStatus(it)
        }


        // The email field suggests the device accounts from the first typed character, because the
        // threshold is 1.
        val boldArrayAdapter = BoldArrayAdapter(activity, AccountServiceHelper.getAccounts(activity, false))
        mEmail.setThreshold(1)
        mEmail.setAdapter(boldArrayAdapter)

        if (savedInstanceState != null) {
            // After recreation the field gets the saved primary email, not the text that was typed
            // before.
            mEmail.setText(mUserPrimaryEmail)
        }

        // This order matters. In sign-in mode setPageViewSettings may fill the email from the
        // saved session first, and setAutofillLogic then decides on the button from whether the
        // field is empty.
        setPageViewSettings(getMode())
        setPasswordView()
        setupTermsText()
        setAutofillLogic()
        setupDebugFragment(mTitle)
        applyParameters()
        WelcomePageAnalytics.trackPageLoad(WelcomePageAnalytics.resolveAnalyticsPage(mMode))
    }

    override fun onWelcomePageDebugReferralSimulatorAsked() {
        mCallback.onWelcomePageDebugReferralSimulatorAsked()
    }

    @OnEditorAction(R.id.welcome_authentication_page_password)
    fun passwordEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the password field's editor action submits; returning true consumes the event so
        // the keyboard does not handle it again.
        val handled = textView.id == R.id.welcome_authentication_page_password
        if (handled) {
            onSignUpOrInClicked()
        }

        return handled
    }

    override fun setAuthFields(userName: String?, emailAddress: String?) {
        if (!ensureView()) return
        mEmail.setText(emailAddress)
        // Focus stays on the email field when the address left it empty, for example null;
        // otherwise it moves on to the password.
        focusOnField(if (mEmailContainer.isEmpty()) mEmail else mPassword)
    }

    override fun setCallback(callback: Callback?) {
        mCallback = callback ?: Callback.FALLBACK
    }

    override fun setMode(mode: Int) {
        mMode = mode
    }

    override fun setDebugInfo(debugTitle: String?, debugValue: String?, debugExtra: String?) {}

    private fun applyParameters() {
        val args = arguments
        if (!ensureView()) return

        // Reads the arguments set by newInstance; the !! throws when the fragment was created
        // without arguments.
        if (args!!.containsKey(KEY_PARAMETERS)) {
            val parameters = args.getParcelable<Parameters>(KEY_PARAMETERS)
            if (parameters!!.mFocusOnEmailField) {
                focusOnField(mEmail)
            }
        }
    }

    /**
     * Worked example: the contact has emails a@x and b@x. Entering b@x keeps the contact and, when
     * mUserPrimaryEmail is p@x, sets its home email to p@x. Entering c@x creates a new contact
     * with home email c@x. With no contact the flag stays true, so the entered email is used.
     */
    private fun createNewUserCredentials(email: String?, password: String?): BaseCredentials {
        val sessionCreationCredentials = SessionCreationCredentials.create()

        var enteredEmailIsDifferentFromResourceContactOne = true
        // If our userAccountContact is not defined or if it is defined but has no attached emailAddress, create a new contact
        if (mUserAccountContact == null) {
            mUserAccountContact = Contact.create()
        } else {
            // If our userAccountContact was basically a resourceContact but the user changed the email, create a new contact for this resourceContact
            val emailAddresses = mUserAccountContact!!.emailAddresses
            if (emailAddresses != null) {

                for (address in emailAddresses) {
                    if (TextUtils.equals(email, address.getAddress())) {
                        enteredEmailIsDifferentFromResourceContactOne = false
                        break
                    }
                }
            }
            if (enteredEmailIsDifferentFromResourceContactOne) mUserAccountContact = Contact.create()
        }

        if (enteredEmailIsDifferentFromResourceContactOne || TextUtils.isEmpty(mUserPrimaryEmail)) {
            mUserAccountContact!!.setEmailAddressHome(email)
        } else {
            // Only refresh the email address in case the user did not change it
            mUserAccountContact!!.setEmailAddressHome(mUserPrimaryEmail)
        }

        // Names are copied only when a Smart Lock credential exists and its id equals the home
        // email chosen above.
        if (smartLockNameIsMatch(mUserAccountContact!!.emailAddressHome)) {
            with (mSmartLockCredentials!!) {
                mUserAccountContact!!.setFullName(givenName, familyName)
            }
        }

        // The new user gets the contact plus a freshly created dossier, caregiver settings and
        // settings.
        val user = Person.create()
        user.contact = mUserAccountContact

        user.setDossier(Dossier.create())
        user.setCareGiverSettings(CareGiverSettings.create())
        user.setSettings(Settings.create())

        // The credentials carry the entered email even when the contact's home email was set from
        // the primary email.
        sessionCreationCredentials.setEmail(email)
        sessionCreationCredentials.setPassword(password)
        sessionCreationCredentials.setUser(user)
        return sessionCreationCredentials
    }

    private fun focusOnField(view: View) {
        ViewUtils.showKeyboardAndFocus(activity, view)
    }

    private fun hideLogo() {
        if (!mLogoHidden) {
            // Removes the logo through the editor animator; the flag keeps a second focus from
            // removing it again.
            ViewUtils.EditorAnimator.sInstance.removeEditorView(mOwlLogo, false)
            mLogoHidden = true
        }
    }

    private fun isFormValid(): Boolean {
        // All three checks run without short-circuiting, so each container can show its own error
        // at the same time.
        val nonEmpty = mEmailContainer.ensureNotEmpty()
        val validEmail = mEmailContainer.ensureValidEmail()
        val validPassword = mPasswordContainer.ensureValidPassword()

        val valid = nonEmpty && validEmail && validPassword

        // A valid form hides the keyboard. A valid email with a bad password focuses the password.
        // In every other case the email gets focus.
        when {
            valid -> ViewUtils.changeKeyboardVisibilityFromWindow(activity, mPasswordContainer, false)
            nonEmpty && validEmail -> if (!validPassword) {
                ViewUtils.focusOnView(mPasswordContainer)
            }
            else -> ViewUtils.focusOnView(mEmailContainer)
        }

        // An invalid email is reported only when the field is non-empty, and an invalid password
        // only when some password was typed; empty fields are reported by trackEmptyFields
        // instead.
        if (nonEmpty && !validEmail) {
            mCallback.onWelcomePageTrackErrorAsked("Email invalid")
        }

        if (!mPasswordContainer.isEmpty() && !validPassword) {
            mCallback.onWelcomePageTrackErrorAsked("Password invalid")
        }

        trackEmptyFields()

        return valid
    }

    private fun loadContactInfo() {
        // Needs both a live view and the contacts permission; an empty primary email starts no
        // lookup.
        if (ensureView() && PermissionUtil.hasContactsReadPermission(activity!!)) {
            mUserPrimaryEmail = AccountServiceHelper.getPrimaryEmail(activity)
            if (!TextUtils.isEmpty(mUserPrimaryEmail)) {
                // initLoader reuses an existing loader with this id rather than starting a second
                // one.
                loaderManager.initLoader(YOUR_CONTACT_LOADER_ID, null, this)
            }
        }
    }

    private fun onUserTransitionStatus(state: ViewState) {
        when(state) {
            is UserTransitionViewState.RenderUserTransitionStatus -> {
                // The keyboard closes only after a delay of 1000 ms.
                ViewUtils.closeKeyboardWithDelay(requireActivity(), 1000)
            }
        }
    }

    private fun setAutofillLogic() {
        // When the button is not needed, a contact lookup is tried instead; it only runs if the
        // permission is already granted.
        if (shouldShowAutoFillButton()) {
            mAutofillBtn.visibility = View.VISIBLE
        } else {
            mAutofillBtn.visibility = View.GONE
            loadContactInfo()
        }
    }

    private fun setPageViewSettings(mode: Int) {

        setToolbarView()
        // The forgot-password button appears only in sign-in mode, and the logo stays gone once
        // hidden.
        ViewUtils.toggleVisibility(mode == Mode.SIGN_IN, mForgotPasswordBtn)
        ViewUtils.toggleVisibility(!mLogoHidden, mOwlLogo)
        // mTermTextView is always made visible, whatever the mode.
        ViewUtils.toggleVisibility(true, mTermTextView)

        when (mode) {
            Mode.SIGN_IN -> {
                setToolbarButtonTitle(R.string.welcome_authentication_page_sign_new_to_evvinex,
                        R.string.welcome_authentication_page_toolbar_sign_up_part)
                // Prefills the last signed-in email from the session preferences; an empty value
                // leaves the field untouched.
                val email = SessionController.getInstance().mPrefs
                        .getString(SessionController.PREFS_KEY_EMAIL, "")
                if (!TextUtils.isEmpty(email)) {
                    mEmail.setText(email)
                }
                mAuthenticationBtn.text = getText(R.string.welcome_authentication_page_sign_in_button)
                mTitle.setText(R.string.welcome_authentication_page_title_sign_in)
                // Both modes use the GO action with a mode-specific label, and
                // passwordEditorAction turns it into a submit.
                mPassword.setImeActionLabel(getText(R.string.welcome_page_sign_in_hint), EditorInfo.IME_ACTION_GO)
            }
            Mode.SIGN_UP -> {
                setToolbarButtonTitle(R.string.welcome_authentication_page_sign_already_have_account,
                        R.string.welcome_authentication_page_toolbar_sign_in_part)
                mAuthenticationBtn.text = getText(R.string.welcome_authentication_page_sign_up_button)
                mTitle.setText(R.string.welcome_authentication_page_title_sign_up)
                mPassword.setImeActionLabel(getText(R.string.welcome_page_sign_up_hint), EditorInfo.IME_ACTION_GO)
            }
        }
    }

    private fun setPasswordView() {

        // Keep the current typeface across the input type change
        val tmpTf = mPassword.typeface
        // Changing the input type can replace the field's typeface, which is why it is saved
        // before and set again after.
        mPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        mPassword.typeface = tmpTf
    }

    private fun setToolbarButtonTitle(textResId: Int, boldedTextResId: Int) {

        val boldArgument = getString(boldedTextResId)
        // The bold part is passed as a format argument, and boldify then makes that same substring
        // bold in the resulting text.
        mToolbarToggleModeBtn.text = getString(textResId, boldArgument)

        mToolbarToggleModeBtn.boldify(listOf(boldArgument))
    }

    private fun setToolbarView() {
        val activity = activity as WelcomeActivity?
        activity!!.setSupportActionBar(mToolbar)
        // The toolbar is made the activity's action bar with an empty title; the casts assume the
        // host is a WelcomeActivity.
        activity.supportActionBar!!.title = ""

        mToolbarToggleModeBtn.setDontConsumeClicks(false)

        // The navigation button closes the keyboard at once and performs back, but only while the
        // host is a WelcomeActivity.
        mToolbar.setNavigationOnClickListener(View.OnClickListener {
            if (getActivity() is WelcomeActivity) {
                ViewUtils.closeKeyboardWithDelay(getActivity(), 0)
                getActivity()!!.onBackPressed()
            }
        })
    }

    private fun shouldShowAutoFillButton(): Boolean {
        // True only when the field is empty, the mode is sign up, and the permission is not
        // granted, and then either it is not permanently denied or it was never requested through
        // SettingsController.
        return (mEmailContainer.isEmpty() && mMode == Mode.SIGN_UP && !PermissionUtil.hasContactsReadPermission(activity!!)
                && (!PermissionUtil.permissionPermanentlyDenied(activity!!, Manifest.permission.READ_CONTACTS)
                || !SettingsController.getInstance().contactsPermissionRequested()))
    }

    private fun showSnackBarMessage(resId: Int) {
        showSnackBarMessage(getString(resId))
    }

    private fun smartLockNameIsMatch(name: String?): Boolean {
        // Requires a stored credential whose id equals the given email; with no credential the
        // result is false.
        return mSmartLockCredentials != null && TextUtils.equals(mSmartLockCredentials!!.id, name)
    }

    private fun togglePasswordVisibility(asPlainText: Boolean) {
        if (ensureView()) {
            // A null transformation shows the characters as plain text; the password
            // transformation masks them again.
            mPasswordContainer.editText!!.transformationMethod = if (asPlainText) null else PasswordTransformationMethod.getInstance()
        }
    }

    private fun trackContactsPermissionResult(allow: Boolean) {
        // A permanent denial is reported as such even when allow is true; otherwise the result is
        // Allow or Deny.
        val result = if (PermissionUtil.permissionPermanentlyDenied(activity!!, Manifest.permission.READ_CONTACTS))
            "Permanent deny" else if (allow) "Allow" else "Deny"
        Analytics.getInstance().trackEvent(Analytics.Event.builder()
                .event("Preboarding action")
                .page("Sign up")
                .action("Pre-fill")
                .types(JSONArray().put("Read contacts"))
                .result(result)
                .build())
    }

    private fun trackEmptyFields() {
        if (!ensureView()) return
        val array = JSONArray()
        if (mEmailContainer.isEmpty()) {
            array.put("Email")
        }
        if (mPasswordContainer.isEmpty()) {
            array.put("Password")
        }
        // Sends nothing when both fields are filled. For example, if both are empty it reports
        // ["Email", "Password"] for the current mode.
        if (array.length() != 0) WelcomePageAnalytics.trackMissingFields(mMode, array)
    }

    private fun showSnackBarMessage(message: String) {
        // Dismisses the previous message first, so a new one replaces it instead of waiting in the
        // queue.
        if (mSnackBarInstance != null && mSnackBarInstance!!.isShownOrQueued) {
            mSnackBarInstance!!.dismiss()
        }

        mSnackBarInstance = Snackbar.make(view!!, message, Snackbar.LENGTH_SHORT)
        mSnackBarInstance!!.show()
    }

    override fun onLoadFinished(loader: Loader<LoaderResult<Cursor>>, result: LoaderResult<Cursor>) {
        if (!ensureView()) return

        if (loader.getId() == YOUR_CONTACT_LOADER_ID) {
            // Reads the primary email again rather than using mUserPrimaryEmail. It overwrites the
            // field only when the field is empty or showing an error, so typed text is kept.
            val primaryEmail = AccountServiceHelper.getPrimaryEmail(activity)
            if (TextUtils.isEmpty(mEmail.text) || mEmailContainer.isErrorShown()) {
                mEmail.setText(primaryEmail)
                focusOnField(mPassword)
            }
            val cursor = result.mRaw as Cursor?
            if (cursor != null && cursor.moveToFirst()) {
                val cId = cursor.getString(cursor.getColumnIndexOrThrow(Email.CONTACT_ID))
                val resourceContact = ResourceContact.convertContact(activity, cId)
                if (resourceContact != null) {
                    mUserAccountContact = ResourceContact.map(resourceContact)
                }
            }
        }
    }

    /**
     * Nothing is held from the cursor, so there is nothing to release here.
     */
    override fun onLoaderReset(loader: Loader<LoaderResult<Cursor>>) {

    }

    /**
     * The two valid values of mMode; they drive the texts, the visible buttons and the kind of
     * credentials sent.
     */
    interface Mode {
        companion object {
            const val SIGN_IN = 1
            const val SIGN_UP = 2
        }
    }

    companion object {

        @JvmField
        val TAG = WelcomeAuthFragment::class.java.canonicalName

        @JvmField
        val KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters")
        @JvmField
        val KEY_STATE_PRIMARY_EMAIL = Authorities.createStateConst(TAG, "state.primaryemail")
        @JvmField
        val KEY_STATE_YOUR_ACCOUNT = Authorities.createStateConst(TAG, "state.youraccount")
        @JvmField
        val KEY_SMART_LOCK_CREDENTIALS = Authorities.createStateConst(TAG, "state.smartlockcredentials")
        @JvmField
        val KEY_MODE = Authorities.createStateConst(TAG, "state.mode")
        @JvmField
        val YOUR_CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "yourContactLoader")

        @JvmStatic
        fun newInstance(parameters: Parameters): WelcomeAuthFragment {

            val fragment = WelcomeAuthFragment().apply {
                // The retained instance keeps its fields and presenters across configuration
                // changes; saved state covers recreation from scratch.
                retainInstance = true
            }

            val args = Bundle().apply {
                putParcelable(KEY_PARAMETERS, parameters)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
