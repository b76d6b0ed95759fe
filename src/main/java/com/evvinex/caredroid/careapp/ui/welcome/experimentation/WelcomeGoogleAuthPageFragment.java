package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.annotation.StringRes;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.ProviderCursorLoader;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.ui.welcome.WelcomePageDebugFragment;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class WelcomeGoogleAuthPageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, WelcomePageDebugFragment.Callback, AuthenticationFragmentInterface {

    /**
     * Constants.
     */
    public static final String TAG = WelcomeGoogleAuthPageFragment.class.getCanonicalName();

    /**
     * Keys.
     */
    private static final String KEY_STATE_PRIMARY_EMAIL = Authorities.buildKey(TAG, "state.primaryemail");
    private static final String KEY_STATE_YOUR_ACCOUNT = Authorities.buildKey(TAG, "state.youraccount");

    /**
     * Loader.
     */
    private static final int YOUR_CONTACT_LOADER_ID = Authorities.buildId(TAG, "yourContactLoader");

    /**
     * Callback for our activity.
     */
    protected AuthenticationFragmentInterface.Callback mCallback = AuthenticationFragmentInterface.Callback.FALLBACK;

    /**
     * The form mode: 0 for sign in, 1 for sign up.
     */
    protected int mMode;

    /**
     * User name.
     */
    @BindView(R.id.welcome_authentication_page_name)
    TextInputEditText mName;

    /**
     * User email.
     */
    @BindView(R.id.welcome_authentication_page_email)
    AutoCompleteTextView mEmail;

    /**
     * User password.
     */
    @BindView(R.id.welcome_authentication_page_password)
    TextInputEditText mPassword;

    /**
     * Authentication button.
     */
    @BindView(R.id.welcome_authentication_page_authenticate_btn)
    Button mAuthenticationBtn;

    /**
     * Google sign in btn.
     */
    @BindView(R.id.welcome_authentication_page_google_authentication_btn)
    Button mGoogleSignInBtn;

    /**
     * Toolbar action button.
     */
    @BindView(R.id.toolbar_right_btn)
    SpannableTextView mToolbarToggleModeBtn;

    /**
     * Prefill button.
     */
    @BindView(R.id.welcome_authentication_page_prefill_btn)
    Button mPrefillButton;

    /**
     * Show user password button.
     */
    @BindView(R.id.welcome_authentication_page_show_password_btn)
    Button mShowPasswordBtn;

    /**
     * Show password flag.
     */
    private boolean mShowPassword;

    /**
     * Forgot password button for sign in only.
     */
    @BindView(R.id.welcome_authentication_page_forgot_password_btn)
    Button mForgotPasswordBtn;

    /**
     * The root view name element for sign up only.
     */
    @BindView(R.id.welcome_authentication_page_name_root)
    View mNameContainerRoot;

    /**
     * The name container for sign up only.
     */
    @BindView(R.id.welcome_authentication_page_name_container)
    TextInputLayoutExt mNameContainer;

    /**
     * The email container for sign up for sign in.
     */
    @BindView(R.id.welcome_authentication_page_email_container)
    TextInputLayoutExt mEmailContainer;

    /**
     * The password container for sign up for sign in.
     */
    @BindView(R.id.welcome_authentication_page_password_container)
    TextInputLayoutExt mPasswordContainer;

    /**
     * Term of service text view.
     */
    @BindView(R.id.welcome_authentication_page_terms_text)
    SpannableTextView mTermTextView;

    /**
     * Design toolbar for the window.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * The logo for sign up only.
     */
    @BindView(R.id.welcome_authentication_page_sign_up_logo)
    ImageView mSignUpLogoView;

    /**
     * The logo for sign in only.
     */
    @BindView(R.id.welcome_authentication_page_sign_in_logo)
    TextView mSignInLogoView;

    /**
     * OR text for sign in and up.
     */
    @BindView(R.id.welcome_authentication_page_or_use_below_txt)
    TextView mOrUseFormBelowTxt;

    /**
     * The user primary email. Used when signing up.
     */
    private String mUserPrimaryEmail;

    /**
     * The contact of the user.
     */
    private Contact mUserAccountContact;

    /**
     * The snack bar message.
     */
    private Snackbar mSnackBarInstance;

    /**
     * Test credentials set.
     */
    private SessionCredentials mTestCredentials;

    /**
     * Debug fragment to access some debug options.
     */
    private WelcomePageDebugFragment mWelcomePageDebugFragment;

    /**
     * Creates a new retained instance of this fragment.
     */
    public static AuthenticationFragmentInterface newInstance() {
        final WelcomeGoogleAuthPageFragment fragment = new WelcomeGoogleAuthPageFragment();
        // Retaining the instance keeps mMode, the found contact and the callback across
        // configuration changes. The views are still rebuilt in onCreateView.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCallback(final AuthenticationFragmentInterface.Callback aCallback) {
        // A null callback is replaced by the fallback, so every call through mCallback elsewhere
        // can skip its own null check.
        mCallback = aCallback == null ? AuthenticationFragmentInterface.Callback.FALLBACK : aCallback;
    }

    @Override
    public void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // A retained instance does not lose its fields, but the bundle still restores them when
        // the process has been recreated.
        if (aSavedInstanceState != null) {
            mUserPrimaryEmail = aSavedInstanceState.getString(KEY_STATE_PRIMARY_EMAIL);
            mUserAccountContact = aSavedInstanceState.getParcelable(KEY_STATE_YOUR_ACCOUNT);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle aOutState) {
        aOutState.putString(KEY_STATE_PRIMARY_EMAIL, mUserPrimaryEmail);
        aOutState.putParcelable(KEY_STATE_YOUR_ACCOUNT, mUserAccountContact);
        // The state keys are written before calling super, matching the order onCreate reads them
        // back after super.
        super.onSaveInstanceState(aOutState);
    }

    @Override
    public View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, final Bundle aSavedInstanceState) {
        final View rootView = super.onCreateView(aInflater, aContainer, aSavedInstanceState);

        // Grab known account for auto completion
        final List<String> knownAccountsList = AccountServiceHelper.getAccountNames(getActivity(), false);
        final BoldArrayAdapter knownAccountsAdapter = new BoldArrayAdapter(getActivity(), knownAccountsList);
        // A threshold of 1 shows account suggestions from the first typed character.
        mEmail.setThreshold(1);
        mEmail.setAdapter(knownAccountsAdapter);

        // Setup
        setPageViewSettings(mMode);
        setTermsText();
        // This must run after setPageViewSettings, because the prefill button visibility depends
        // on mMode and the loader may later overwrite the email that was set for sign-in.
        setPrefillLogic();

        // Debug
        setupDebugFragment();
        setDebugOptionView();
        mCallback.onTrackPageLoadAsked(mMode);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed together with the view so that no result is delivered to unbound
        // views. The retained fragment outlives the view across configuration changes.
        getLoaderManager().destroyLoader(YOUR_CONTACT_LOADER_ID);
        if (mWelcomePageDebugFragment != null) {
            mWelcomePageDebugFragment.setCallback(null);
        }

        super.onDestroyView();
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(final int aLoaderId, final Bundle aBundle) {
        // Setup local variables
        ProviderCursorLoader loader = null;

        // Pick loader
        if (aLoaderId == YOUR_CONTACT_LOADER_ID) {
            final String[] projection = new String[] { ContactsContract.Data.CONTACT_ID };
            // The selection argument is the primary email read in loadContactInfo, which only
            // starts this loader when that value is non-empty, so the query never binds null.
            final String[] selectionArgs = new String[] { mUserPrimaryEmail };
            loader = new ProviderCursorLoader(getActivity(), ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.DATA + "=?", selectionArgs, null);
        }

        // Return loader
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<LoaderResult> aLoader, final LoaderResult aData) {
        // Loader results can arrive after the view is gone, for example with a retained instance
        // during rotation, so nothing touching views may run before this check.
        if (!ensureView()) {
            return;
        }

        // Prefill the name from the google account primary email address
        if (aLoader.getId() == YOUR_CONTACT_LOADER_ID) {
            final String userEmail = AccountServiceHelper.getPrimaryEmail(getActivity());
            // The address is overwritten when the field is empty or currently shows an error, so a
            // rejected entry is replaced by the device's primary account address, while valid
            // typed text is kept.
            if (TextUtils.isEmpty(mEmail.getText())
                    || mEmailContainer.isErrorShown()) {
                mEmail.setText(userEmail);
                toggleAuthenticationButtonState(true);
            }

            // Read the contact id from the cursor
            final Cursor cursor = (Cursor) aData.data;
            if (cursor != null && cursor.moveToFirst()) {
                // The first matching row is taken even if the email is linked to several contacts,
                // so the prefilled name comes from whichever contact the provider returns first.
                final String contactIdColumn = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                final ResourceContact resourcesContact = ResourceContact.convertContact(getActivity(), contactIdColumn);
                if (resourcesContact != null) {
                    mUserAccountContact = ResourceContact.map(resourcesContact);
                    // The name is only filled when the field is empty, so a loader callback that
                    // arrives late never overwrites a name the user has already typed.
                    if (mUserAccountContact != null && TextUtils.isEmpty(mName.getText())) {
                        // Display best name by default
                        mName.setText(mUserAccountContact.getBestName());

                        // Move the cursor to the end of the name
                        mName.setSelection(mName.getText().length());
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<LoaderResult> aLoader) {
        // Does nothing
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome_google_auth_page;
    }

    //
    // View Utils
    //

    /**
     * Method called when user is editing email field.
     *
     * @param aText The current user text.
     */
    @OnTextChanged(value = R.id.welcome_authentication_page_email, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onEmailTextChanged(final Editable aText) {
        if (ensureView() && aText != null) {
            // Only the button color follows the field. An empty email is still rejected by
            // isFormValid when the button is pressed.
            toggleAuthenticationButtonState(!aText.toString().isEmpty());
        }
    }

    /**
     * Set the debug option view.
     */
    private void setDebugOptionView() {
    }

    /**
     * Set the prefill logic according to Prefill permission.
     */
    private void setPrefillLogic() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
            // Without the contacts permission, the prefill button is offered only in sign-up mode.
            // In sign-in mode it stays hidden.
            ViewUtils.setVisible(mMode == 1, new View[] { mPrefillButton });
        }
        else {
            // When permission is already granted, the button is hidden and the contact is loaded
            // straight away, without asking.
            mPrefillButton.setVisibility(View.GONE);

            // Launch loading
            loadContactInfo();
        }
    }

    /**
     * Set the current page authentication.
     *
     * @param aMode The page mode, 0 for sign in and 1 for sign up.
     */
    private void setPageViewSettings(final int aMode) {
        // Grab activity
        final BaseActivity activity = (BaseActivity) getActivity();

        // Manage toolbar
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().b(false);
        activity.getSupportActionBar().a(false);
        activity.getSupportActionBar().a("");

        // User form visibility
        ViewUtils.setVisible(aMode == 1, new View[] { mNameContainerRoot });
        ViewUtils.setVisible(aMode == 0, new View[] { mForgotPasswordBtn });

        // The logo
        ViewUtils.setVisible(aMode == 0, new View[] { mSignInLogoView });
        ViewUtils.setVisible(aMode == 1, new View[] { mSignUpLogoView });

        // Mode specific text
        switch (aMode) {
            case 1:
                // Manage buttons and text
                mGoogleSignInBtn.setText(R.string.welcome_authentication_page_continue_with_google);
                setToolbarButtonTitle(R.string.welcome_authentication_page_sign_already_have_account, R.string.welcome_authentication_page_toolbar_sign_in_part);
                mToolbarToggleModeBtn.setVisibility(View.VISIBLE);
                mAuthenticationBtn.setText(getText(R.string.welcome_page_sign_up_button));
                mOrUseFormBelowTxt.setText(R.string.welcome_authentication_page_or_sign_up_below);

                // IME action label
                mPassword.setImeActionLabel(getText(R.string.welcome_page_sign_up_hint), EditorInfo.IME_ACTION_GO);
                break;
            case 0:
                // Automatically filled email if it exists
                final String userAccountEmailAddress = SessionController.getInstance().getUserEmail();
                // In sign-in mode, the email from the last session is prefilled if there is one.
                if (!TextUtils.isEmpty(userAccountEmailAddress)) {
                    mEmail.setText(userAccountEmailAddress);
                    toggleAuthenticationButtonState(true);
                }

                // Manage buttons and text
                mGoogleSignInBtn.setText(R.string.welcome_authentication_page_continue_with_google);
                setToolbarButtonTitle(R.string.welcome_authentication_page_sign_new_to_evvinex, R.string.welcome_authentication_page_toolbar_sign_up_part);
                mToolbarToggleModeBtn.setVisibility(View.VISIBLE);
                mAuthenticationBtn.setText(getText(R.string.welcome_page_sign_in_button));
                mOrUseFormBelowTxt.setText(R.string.welcome_authentication_page_or_sign_in_below);

                // IME action label
                mPassword.setImeActionLabel(getText(R.string.welcome_page_sign_in_hint), EditorInfo.IME_ACTION_GO);
                break;
            default:
                break;
        }

        // Enable the button only if an email is set
        toggleAuthenticationButtonState(TextUtils.isEmpty(mEmailContainer.getText()) ? false : true);
        // Clicks on the toolbar button are expected to reach the @OnClick handler that toggles the
        // mode.
        mToolbarToggleModeBtn.setDontConsumeClicks(false);
    }

    /**
     * Set toolbar texts and spans according to mode.
     */
    private void setToolbarButtonTitle(@StringRes final int aPrefixResId, @StringRes final int aStringResId) {
        // Compute local variables
        final String boldString = getString(aStringResId);

        // Display string
        mToolbarToggleModeBtn.setText(getString(aPrefixResId, boldString));
        // Only the part built from the second resource is bolded. For example, a prefix format of
        // "Already have an account? %s" with "Sign in" bolds just "Sign in".
        mToolbarToggleModeBtn.boldify(Arrays.asList(boldString));
    }

    /**
     * Set on term text view the Term of service, privacy policy and copyrights text view.
     */
    private void setTermsText() {
        if (mTermTextView != null) {
            final String termsOfService = getString(R.string.settings_about_terms_of_service);
            final String privacyPolicy = getString(R.string.settings_about_privacy_policy);
            final String copyright = getString(R.string.settings_about_copyright_policy);
            final String finalString = getString(R.string.welcome_page_sign_privacy_policy_terms, termsOfService, privacyPolicy, copyright);
            mTermTextView.setText(finalString);
            mTermTextView.clickify(ContextCompat.getColor(getActivity(), R.color.grey_500), true, new SpannableTextView.ClickifyListener() {

                @Override
                public void onClick(final View aWidget, final int aClickableSpanIndex, final String aClickText) {
                    // Links are dispatched by comparing the clicked text, so the three resource
                    // strings must differ from one another, or the earlier branch will always win.
                    if (TextUtils.equals(aClickText, termsOfService)) {
                        IntentUtils.openUrl((Context) getActivity(), LinksController.getInstance().getTermsOfServiceUrl());
                    }
                    else if (TextUtils.equals(aClickText, privacyPolicy)) {
                        IntentUtils.openUrl((Context) getActivity(), LinksController.getInstance().getPrivacyPolicyUrl());
                    }
                    else if (TextUtils.equals(aClickText, copyright)) {
                        IntentUtils.openUrl((Context) getActivity(), LinksController.getInstance().getCopyrightPolicyUrl());
                    }
                }
            }, termsOfService, privacyPolicy, copyright);
        }
    }

    /**
     * Setup the debug fragment.
     */
    private void setupDebugFragment() {
    }

    /**
     * Toggle the state of the button to be enabled or not.
     *
     * @param aIsEnabled If true authentication button takes the theme color, grey for disabled.
     */
    private void toggleAuthenticationButtonState(final boolean aIsEnabled) {
        final Drawable authenticationButtonDrawable = mAuthenticationBtn.getBackground();
        // SRC_ATOP tints only the opaque pixels of the existing background with the chosen color.
        // The button stays clickable either way, since only its color changes.
        authenticationButtonDrawable.setColorFilter(aIsEnabled ? CareDroidTheme.getInstance().getPrimaryColor() : ContextCompat.getColor(getActivity(), R.color.grey_300), PorterDuff.Mode.SRC_ATOP);
        mAuthenticationBtn.setBackground(authenticationButtonDrawable);
    }

    //
    // Button Click interactions
    //

    /**
     * Method called when forgot password button has been clicked.
     */
    @OnClick(R.id.welcome_authentication_page_forgot_password_btn)
    void onForgotPasswordClicked() {
        final String forgotPasswordUrl = getString(R.string.welcome_page_sign_forgot_password_link);
        IntentUtils.openUrl((Context) getActivity(), forgotPasswordUrl);
    }

    /**
     * Method called when user click to connect with his google account.
     */
    @OnClick(R.id.welcome_authentication_page_google_authentication_btn)
    void onGoogleSignInClicked() {
        if (!ensureView()) {
            return;
        }

        // Feedback
        ViewUtils.shake(mGoogleSignInBtn);

        // Clear authentication errors
        mNameContainer.setErrorView(null);
        mEmailContainer.setErrorView(null);
        mPasswordContainer.setErrorView(null);

        // Notify the parent activity
        mCallback.onExternalSignInAsked();

        // Analytics
        trackGoogleSignInClicks();
    }

    private void trackGoogleSignInClicks() {
        final boolean signUp = mMode == 1;

        final JSONObject object = new JSONObject();
        // Event keys and values are sent as fixed strings, so renaming them changes the analytics
        // data.
        Analytics.put(object, "Page", signUp ? "Sign up" : "Sign in");
        Analytics.put(object, "Action", signUp ? "Sign up with google" : "Sign in with google");

        Analytics.getInstance().trackEvent("Preboarding action", object);
    }

    /**
     * Method called when user clicks on prefill button.
     */
    @OnClick(R.id.welcome_authentication_page_prefill_btn)
    void onPrefillClicked() {
        mCallback.onWelcomePageAskPermission();
    }

    /**
     * Method called when a user is clicking on the sign up or sign in button.
     */
    @OnClick(R.id.welcome_authentication_page_authenticate_btn)
    void onSignUpOrInClicked() {
        // Check if it's possible to launch authentication.
        if (!ensureView()) {
            return;
        }

        // Make sure the user can perform network related actions
        if (!NetworkController.getInstance().isConnected()) {
            showSnackBarMessage(R.string.error_check_internet);
            return;
        }

        // If form isn't valid don't call the authentication callback
        if (!isFormValid()) {
            return;
        }

        // Grab customer info
        final String userName = mNameContainer.getText();
        final String userEmail = mEmailContainer.getText();
        final String userPassword = mPasswordContainer.getText();

        // Call the callback
        switch (mMode) {
            case 0:
                final SessionCredentials signInCredentials = SessionCredentials.create(userEmail, userPassword);
                mCallback.onWelcomePageSignAsked(signInCredentials);
                break;
            case 1:
                final BaseCredentials signUpCredentials = createNewUserCredentials(userName, userEmail, userPassword);
                mCallback.onWelcomePageSignAsked(signUpCredentials);
                break;
            default:
                // mMode must be 0 or 1 here. Any other value set through setMode fails on submit,
                // although setPageViewSettings just skips the mode-specific texts.
                throw new IllegalStateException("Undefined mode boooo!");
        }
    }

    /**
     * Show the error snack bar message.
     *
     * @param aStringResId The string res id for the snackbar message.
     */
    private void showSnackBarMessage(@StringRes final int aStringResId) {
        showSnackBarMessage(getString(aStringResId));
    }

    /**
     * Show the error snack bar message.
     *
     * @param aStringMessage The string message to be displayed by the snack bar.
     */
    private void showSnackBarMessage(final String aStringMessage) {
        // An existing snackbar is replaced so that repeated taps do not queue messages one after
        // another.
        if (mSnackBarInstance != null && mSnackBarInstance.c()) {
            mSnackBarInstance.dismiss();
        }
        // getView() must be non-null here. Callers reach this only after ensureView().
        mSnackBarInstance = Snackbar.make(getView(), aStringMessage, Snackbar.LENGTH_SHORT);
        mSnackBarInstance.show();
    }

    /**
     * Method called when a user clicks on action button inside mToolbar.
     */
    @OnClick(R.id.toolbar_right_btn)
    void onToggleWelcomeModeModeClicked() {
        // Close keyboard
        ViewUtils.hideKeyboard(getActivity(), 0);

        // Change mode
        final int newMode = mMode == 0 ? 1 : 0;

        // Notify parents
        mCallback.onWelcomePageActionAsked(newMode);
    }

    /**
     * Method called when a user clicks on the show password button.
     */
    @OnClick(R.id.welcome_authentication_page_show_password_btn)
    void showPasswordCheckChanged() {
        // Toggle boolean
        mShowPassword = !mShowPassword;

        // Grab current cursor position
        final int selectionStart = mPassword.getText().getSpanStart(Selection.SELECTION_START);
        final int selectionEnd = mPassword.getText().getSpanEnd(Selection.SELECTION_END);

        // Change input type
        final PasswordTransformationMethod transformationMethod = mShowPassword ? null : PasswordTransformationMethod.getInstance();
        mPassword.setTransformationMethod(transformationMethod);

        // Change button Text
        mShowPasswordBtn.setText(mShowPassword ? getString(R.string.welcome_page_sign_password_hide) : getString(R.string.welcome_page_sign_password_show));

        // Restore selection on password field
        mPassword.setSelection(selectionStart, selectionEnd);
    }

    /**
     * Let users validate the form by hitting the IME action button.
     *
     * @param aView     The view generating the action event.
     * @param aActionId The action generated.
     * @param aEvent    The event generated if hit by keyboard.
     * @return Returns true in case the action has been handled.
     */
    @OnEditorAction(value = R.id.welcome_authentication_page_password)
    boolean passwordEditorAction(final TextView aView, final int aActionId, final KeyEvent aEvent) {
        // Check this value is needed or not
        final boolean isNeeded = aView.getId() == R.id.welcome_authentication_page_password;

        // Perform action is needed
        if (isNeeded) {
            onSignUpOrInClicked();
        }

        return isNeeded;
    }

    /**
     * Create the credentials for a new user.
     *
     * @param aNameKey   The name of the user
     * @param aUserEmail The email entered by the user
     * @param aPassword  The password entered by the user
     * @return An object of type {@link BaseCredentials}.
     */
    private BaseCredentials createNewUserCredentials(final String aNameKey, final String aUserEmail, final String aPassword) {
        // Keep a reference to the user
        final SessionCreationCredentials newUserCredentials = SessionCreationCredentials.create();

        // Prepare the user model to be used when creating a new user
        boolean isSameEmail = false;
        // The contact found through the contacts provider is kept across sign-up attempts. If the
        // user types a different address, the contact is discarded below so that a stranger's
        // contact data is not sent with the new account.
        if (mUserAccountContact == null) {
            mUserAccountContact = Contact.create();
        }
        else {
            // Reuse the previously found contact only if one of its emails matches the entered email
            final List<Email> emailList = mUserAccountContact.getEmailAddresses();
            if (emailList != null) {
                for (final Email email : emailList) {
                    if (TextUtils.equals(aUserEmail, email.getAddress())) {
                        isSameEmail = true;
                        break;
                    }
                }
            }

            // If not, don't reuse it
            if (!isSameEmail) {
                // This replaces the field itself, not only a local copy, so a later onLoadFinished
                // or a saved state no longer refers to the old contact.
                mUserAccountContact = Contact.create();
            }
        }

        // Prefer the primary email when the contact matches, otherwise use the entered email
        if (!isSameEmail || TextUtils.isEmpty(mUserPrimaryEmail)) {
            mUserAccountContact.setEmailAddressHome(aUserEmail);
        }
        else {
            mUserAccountContact.setEmailAddressHome(mUserPrimaryEmail);
        }

        // Create a new person with new creation credentials
        final Person person = Person.create();

        // Associate contacts with the new user
        person.setContact(mUserAccountContact);

        // Create new dossier
        person.setDossier(Dossier.create());

        // Create new settings
        person.setCareGiverSettings(CareGiverSettings.create());

        // Set the entered name
        person.getContact().setCalledBy(aNameKey);
        // The typed name becomes both the called-by name and the best name, replacing any name
        // taken from the device contact.
        person.getContact().setBestName(aNameKey);

        // Attach credentials to user
        newUserCredentials.setEmail(aUserEmail);
        newUserCredentials.setPassword(aPassword);
        newUserCredentials.setUser(person);

        return newUserCredentials;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContactPermissionAccepted() {
        loadContactInfo();
        // The contact is loaded before the prefill button is hidden, because loadContactInfo does
        // not depend on the button.
        ViewUtils.setVisible(false, new View[] { mPrefillButton });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContactPermissionDenied() {
        // Does nothing
    }

    /**
     * Ensure the authentication form is valid.
     *
     * @return True in case the form is valid, false in case it isn't.
     */
    private boolean isFormValid() {
        // Check that all fields have been set
        final boolean isNameValid = mMode == 0 || mNameContainer.ensureNotEmpty();
        final boolean isEmailValid = mEmailContainer.ensureNotEmpty() && mEmailContainer.ensureValidEmail();
        // Passwords shorter than 6 characters are rejected, for example "abc12".
        final boolean isPasswordValid = mPasswordContainer.ensureLength(6);

        if (isNameValid && isEmailValid && isPasswordValid) {
            // The keyboard is hidden only when the form is valid, so the user can keep correcting
            // fields otherwise.
            ViewUtils.setKeyboardVisible(getActivity(), mPasswordContainer, false);
        }

        // Otherwise shake the first invalid field
        else if (!isNameValid) {
            ViewUtils.shake(mNameContainer);
        }
        else if (!isEmailValid) {
            ViewUtils.shake(mEmailContainer);
        }
        else if (!isPasswordValid) {
            ViewUtils.shake(mPasswordContainer);
        }

        return isNameValid && isEmailValid && isPasswordValid;
    }

    /**
     * Load the current user contact information.
     */
    private void loadContactInfo() {
        // The primary email is stored before the loader starts because onCreateLoader reads it,
        // and onSaveInstanceState persists it for the sign-up credentials.
        mUserPrimaryEmail = AccountServiceHelper.getPrimaryEmail(getActivity());
        if (!TextUtils.isEmpty(mUserPrimaryEmail)) {
            // initLoader reuses an existing loader with this id instead of restarting it, so
            // calling this again after permission is granted does not run a second query if one is
            // already active.
            getLoaderManager().initLoader(YOUR_CONTACT_LOADER_ID, null, this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAuthFields(final String aName, final String aEmail) {
        // Check we can access UI related things
        if (!ensureView()) {
            return;
        }

        // Fill user information inside fields
        mName.setText(aName);
        mEmail.setText(aEmail);
        toggleAuthenticationButtonState(true);

        // Grab app context
        final Context context = getActivity().getApplicationContext();

        // Focus on the first field still to fill
        if (TextUtils.isEmpty(mName.getText()) && mMode == 1) {
            ViewUtils.focusView(context, mName);
        }
        else if (TextUtils.isEmpty(mEmailContainer.getText())) {
            ViewUtils.focusView(context, mEmail);
        }
        else {
            ViewUtils.focusView(context, mPassword);
        }
    }

    /**
     * @return The fragment associated UI mode.
     */
    @Override
    public int getMode() {
        return mMode;
    }

    /**
     * Set the page mode
     *
     * @param aMode The current fragment mode.
     */
    @Override
    public void setMode(final int aMode) {
        mMode = aMode;
    }

    /**
     * Forwards the debug referral simulator request to the callback.
     */
    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        mCallback.onWelcomePageDebugReferralSimulatorAsked();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWelcomePageRefreshAsked() {
    }
}
