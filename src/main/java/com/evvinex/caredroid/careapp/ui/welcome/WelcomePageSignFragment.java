/*
 * Drives the welcome screen's sign-in and sign-up form. One layout serves both, and its labels,
 * visible rows and submit handling depend on an integer mode that must be set before the view is
 * built: 0 signs in, while 1 and the default -1 both sign up. onCreateView sets the form up for
 * that mode and, when contacts may be read, starts a loader that looks up the device's primary
 * email so onLoadFinished can fill empty email and name fields. Without that access, a prefill
 * button asks the host for permission, and onContactPermissionAccepted starts the same load.
 * Submitting, by button or by the password field's editor action, checks connectivity, validates
 * the fields, builds credentials and hands them to the host callback.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.ProviderCursorLoader;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceContact;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.PasswordView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.welcome.experimentation.AuthenticationFragmentInterface;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.List;

public class WelcomePageSignFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, View.OnClickListener, WelcomePageDebugFragment.Callback, AuthenticationFragmentInterface {

    /**
     * The loader id and both saved-state keys below are derived from TAG through Authorities.
     */
    public static final String TAG = WelcomePageSignFragment.class.getCanonicalName();

    /**
     * The one loader id this fragment uses; onCreateLoader, onLoadFinished and onDestroyView each
     * compare against it, so any other id gets a null loader or is ignored.
     */
    private static final int YOUR_CONTACT_LOADER_ID = Authorities.createLoaderId(TAG, "yourContactLoader");

    private static final String KEY_STATE_PRIMARY_EMAIL = Authorities.createKeyConst(TAG, "state.primaryemail");
    private static final String KEY_STATE_YOUR_ACCOUNT = Authorities.createKeyConst(TAG, "state.youraccount");

    @BindView(R.id.welcome_page_sign_logo) protected TextView mLogoView;
    @BindView(R.id.welcome_page_sign_name_root) protected View mUserNameRootView;
    @BindView(R.id.welcome_page_sign_name_edit) protected ClearEditText mUserNameEditView;
    @BindView(R.id.welcome_page_sign_mail_edit) protected AutoCompleteTextView mUserEmailEditView;
    @BindView(R.id.welcome_page_sign_password_edit) protected ClearEditText mPasswordEditView;
    @BindView(R.id.welcome_page_sign_bton) protected Button mSignButton;
    @BindView(R.id.welcome_page_sign_forgot_password) protected SpannableTextView mForgotPassword;
    @BindView(R.id.welcome_page_sign_password_show) protected Button mShowPasswordButton;
    @BindView(R.id.welcome_page_sign_toolbar_action) TextView mToolbarAction;
    @BindView(R.id.welcome_page_sign_terms_text) SpannableTextView mTermTextView;
    @BindView(R.id.welcome_page_sign_name_icon) protected View mUserNameIconView;
    @BindView(R.id.welcome_page_sign_mail_icon) protected View mUserEmailIconView;
    @BindView(R.id.welcome_page_sign_password_icon) protected View mUserPasswordIconView;
    @BindView(R.id.welcome_page_sign_name_prefill) Button mPrefillButton;
    @BindView(R.id.welcome_page_sign_alzheimers_logo) LinearLayout mAlzheimersLogo;


    /**
     * Never null: the constructor and setCallback both substitute FALLBACK, so every call site
     * invokes it without a check.
     */
    private AuthenticationFragmentInterface.Callback mCallback;

    /**
     * Set by loadContactInfo from AccountServiceHelper; used as the contacts query argument and,
     * in sign-up, as the home email when the matched contact is kept. Saved across recreation.
     */
    private String mUserPrimaryEmail;

    /**
     * Starts false, which matches the masked password field; flipped on each tap of the show
     * button.
     */
    private boolean mShowPassword;

    /**
     * Device contact whose email matched the primary email, filled by onLoadFinished and saved in
     * state; sign-up replaces it with a new Contact unless one of its emails equals the typed
     * email.
     */
    private Contact mUserAccountContact;

    /**
     * Stays -1 until setMode is called; onCreateView reads it once, so it must be set before the
     * view is built, and -1 behaves like 1 both there and in handleSignButton.
     */
    int mMode = -1;

    private WelcomePageDebugFragment mWelcomePageDebugFragment;

    public static WelcomePageSignFragment newInstance() {
        WelcomePageSignFragment fragment = new WelcomePageSignFragment();
        // A retained instance keeps fields such as mMode and mCallback across configuration
        // changes; onSaveInstanceState covers only the primary email and the contact for process
        // recreation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public WelcomePageSignFragment() {
        mCallback = AuthenticationFragmentInterface.Callback.FALLBACK;
    }

    @Override
    public void setCallback(AuthenticationFragmentInterface.Callback callback) {
        mCallback = callback == null ? AuthenticationFragmentInterface.Callback.FALLBACK : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation; a fresh instance leaves both fields null until loadContactInfo and
        // the loader run.
        if (savedInstanceState != null) {
            mUserPrimaryEmail = savedInstanceState.getString(KEY_STATE_PRIMARY_EMAIL);
            mUserAccountContact = savedInstanceState.getParcelable(KEY_STATE_YOUR_ACCOUNT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_STATE_PRIMARY_EMAIL, mUserPrimaryEmail);
        outState.putParcelable(KEY_STATE_YOUR_ACCOUNT, mUserAccountContact);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        ProviderCursorLoader cursorLoader = null;
        if (id == YOUR_CONTACT_LOADER_ID) {
            // Queries the contacts Email data table for rows whose address equals the primary
            // email exactly, fetching only the owning contact id; loadContactInfo starts this
            // loader only when that email is non-empty.
            final String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID};
            final String selection = ContactsContract.CommonDataKinds.Email.DATA + "=?";
            final String[] selectionArgs = new String[]{mUserPrimaryEmail};
            cursorLoader = new ProviderCursorLoader(getActivity(), ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, selectionArgs, null);
        }
        // The raw-type cast lets the cursor loader be returned under the LoaderResult callback
        // type; any other id yields null.
        return (Loader<LoaderResult>) (Loader) cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == YOUR_CONTACT_LOADER_ID) {
            // The email is read again here instead of using mUserPrimaryEmail, and it is written
            // only into an empty field, so session or typed text wins.
            String userEmail = AccountServiceHelper.getPrimaryEmail(getActivity());
            if (TextUtils.isEmpty(mUserEmailEditView.getText())) {
                mUserEmailEditView.setText(userEmail);
            }
            // Only the first matching row is used, so if several contacts share the address the
            // first one wins; with no row nothing else changes.
            Cursor cursor = (Cursor) result.mRaw;
            if (cursor != null && cursor.moveToFirst()) {
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                ResourceContact resourceContact = ResourceContact.convertContact(getActivity(), contactId);
                if (resourceContact != null) {
                    // The contact is stored even when the name field already has text, so sign-up
                    // can still reuse it.
                    mUserAccountContact = ResourceContact.map(resourceContact);
                    if (mUserAccountContact != null) {
                        if (TextUtils.isEmpty(mUserNameEditView.getText())) {
                            mUserNameEditView.setText(mUserAccountContact.getBestName());
                            // Places the cursor after the prefilled name.
                            mUserNameEditView.setSelection(mUserNameEditView.getText().length());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        final Activity activity = getActivity();
        final String termsItem = getString(R.string.settings_about_terms_of_service);
        final String privacyPolicy = getString(R.string.settings_about_privacy_policy);
        final String copyrightPolicy = getString(R.string.settings_about_copyright_policy);

        // The format string embeds the three link labels; clickify makes each label substring
        // tappable, and the listener maps the tapped text back, by string equality, to one of the
        // three LinksController URLs.
        final String text = getString(R.string.welcome_page_sign_privacy_policy_terms, termsItem, privacyPolicy, copyrightPolicy);
        mTermTextView.setText(text);
        mTermTextView.clickify(activity.getResources().getColor(R.color.grey_500), true, new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View v, int index, String text) {
                if (TextUtils.equals(text, termsItem)) {
                    IntentUtils.launchBrowserIntent((Context) activity, LinksController.getInstance().mTermsOfService);
                } else if (TextUtils.equals(text, privacyPolicy)) {
                    IntentUtils.launchBrowserIntent((Context) activity, LinksController.getInstance().mPrivacyPolicy);
                } else if (TextUtils.equals(text, copyrightPolicy)) {
                    IntentUtils.launchBrowserIntent((Context) activity, LinksController.getInstance().mCopyrightPolicy);
                }
            }
        }, termsItem, privacyPolicy, copyrightPolicy);
        List<String> accountNames = AccountServiceHelper.getAccounts(getActivity(), false);
        BoldArrayAdapter adapter = new BoldArrayAdapter(getActivity(), accountNames);
        // With a threshold of 1, account-name suggestions appear after the first typed character.
        mUserEmailEditView.setThreshold(1);
        mUserEmailEditView.setAdapter(adapter);

        mPasswordEditView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The null checks keep the watcher from touching unbound views. The show button
                // appears only when the trimmed password is non-empty, so three spaces keep it
                // hidden.
                if (mPasswordEditView != null && mShowPasswordButton != null) {
                    mShowPasswordButton.setVisibility(TextUtils.isEmpty(mPasswordEditView.getTrimmedText()) ? View.GONE : View.VISIBLE);
                }
            }
        });

        // Mode 0 sets up sign-in: toolbar switch shown, email prefilled from the session, name row
        // hidden, forgot-password link added. Modes 1 and -1 get the same sign-up setup; any other
        // value changes nothing here.
        switch (mMode) {
            case 0: {
                mToolbarAction.setVisibility(View.VISIBLE);
                mToolbarAction.setText(getText(R.string.welcome_page_sign_new_to_evvinex));
                mLogoView.setText(getText(R.string.welcome_page_sign_welcome_back));
                // Filled before any contacts load, so onLoadFinished, which writes only into an
                // empty field, leaves the session email in place.
                String mUserEmail = SessionController.getInstance().getEmail();
                if (!TextUtils.isEmpty(mUserEmail)) {
                    mUserEmailEditView.setText(mUserEmail);
                }
                mUserNameRootView.setVisibility(View.GONE);
                mSignButton.setText(getText(R.string.welcome_page_sign_in_button));
                mPasswordEditView.setImeActionLabel(getText(R.string.welcome_page_sign_in_hint), EditorInfo.IME_ACTION_GO);
                final String forgotPassword = getString(R.string.welcome_page_sign_forgot_password);
                mForgotPassword.setVisibility(View.VISIBLE);
                mForgotPassword.setText(forgotPassword);
                mForgotPassword.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true, new SpannableTextView.ClickifyListener() {
                    @Override
                    public void onClick(View v, int index, String text) {
                        // The link covers the whole label, so the equality check matches any tap
                        // on it before opening the reset page and logging the event.
                        if (TextUtils.equals(text, forgotPassword)) {
                            IntentUtils.launchBrowserIntent(getActivity(), getString(R.string.welcome_page_sign_forgot_password_link));
                            Analytics.getInstance().trackEvent(Analytics.Event.builder().event("Forgot password").build());
                        }
                    }
                }, forgotPassword);
                break;
            }
            case 1: {
                mToolbarAction.setText(getText(R.string.welcome_page_sign_already_have_account));
                mLogoView.setText(getText(R.string.create_an_account));
                mUserNameRootView.setVisibility(View.VISIBLE);
                mSignButton.setText(getText(R.string.welcome_page_sign_up_button));
                mPasswordEditView.setImeActionLabel(getText(R.string.welcome_page_sign_up_hint), EditorInfo.IME_ACTION_GO);
                break;
            }
            case -1: {
                mToolbarAction.setText(getText(R.string.welcome_page_sign_already_have_account));
                mLogoView.setText(getText(R.string.create_an_account));
                mUserNameRootView.setVisibility(View.VISIBLE);
                mSignButton.setText(getText(R.string.welcome_page_sign_up_button));
                mPasswordEditView.setImeActionLabel(getText(R.string.welcome_page_sign_up_hint), EditorInfo.IME_ACTION_GO);
                break;
            }
        }

        // The two conditions below are complementary, so exactly one runs. Before Marshmallow, or
        // with permission granted, contacts load at once; otherwise the prefill button (hidden in
        // sign-in mode) asks the host for permission through onClick, and the field icons are
        // hidden.
        int permissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        if (PlatformUtils.hasMarshmallow() && permissionState != PackageManager.PERMISSION_GRANTED) {
            mPrefillButton.setVisibility(mMode == 0 ? View.GONE : View.VISIBLE);
            mPrefillButton.setOnClickListener(this);
            mUserNameIconView.setVisibility(View.GONE);
            mUserEmailIconView.setVisibility(View.GONE);
            mUserPasswordIconView.setVisibility(View.GONE);
        }
        if (!PlatformUtils.hasMarshmallow() || (PlatformUtils.hasMarshmallow() && permissionState == PackageManager.PERMISSION_GRANTED)) {
            mPrefillButton.setVisibility(View.GONE);
            loadContactInfo();
        }
        // Sent on every view creation, so a recreated view reports the page load again.
        mCallback.onTrackPageLoadAsked(mMode);
        mAlzheimersLogo.setVisibility(ReferralController.a(getContext()).h() ? View.VISIBLE : View.GONE);
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welcome_page_sign;
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader with the view stops results arriving for a discarded layout; the
        // next onCreateView or permission grant starts a fresh one through loadContactInfo.
        getLoaderManager().destroyLoader(YOUR_CONTACT_LOADER_ID);
        super.onDestroyView();
    }

    public void onWelcomePageRefreshAsked() {

    }

    @Override
    public void onClick(View v) {
        // In this code only the prefill button registers this fragment as its click listener, so
        // any click arriving here is treated as a permission request.
        mCallback.onWelcomePageAskPermission();
    }

    @OnEditorAction(R.id.welcome_page_sign_password_edit)
    boolean passwordEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (v.getId() == R.id.welcome_page_sign_password_edit) {
            handled = true;
        }
        if (handled) {
            handleSignButton();
        }
        return handled;
    }


    @OnClick(R.id.welcome_page_sign_password_show)
    void showPasswordCheckChanged() {
        mShowPassword = !mShowPassword;
        // The selection is captured before and restored after the swap, because changing the
        // transformation method re-applies the text and can move the cursor. A null method shows
        // plain text; a new PasswordTransformationMethod masks it again.
        int startSelection = mPasswordEditView.getText().getSpanStart(Selection.SELECTION_START);
        int endSelection = mPasswordEditView.getText().getSpanStart(Selection.SELECTION_END);
        TransformationMethod method = mShowPassword ? null : new PasswordTransformationMethod();
        mPasswordEditView.setTransformationMethod(method);
        Selection.setSelection(mPasswordEditView.getText(), startSelection, endSelection);
        mShowPasswordButton.setText(mShowPassword ? getString(R.string.welcome_page_sign_password_hide) : getString(R.string.welcome_page_sign_password_show));
    }

    @OnClick(R.id.welcome_page_sign_bton)
    protected void handleSignButton() {
        // Connectivity is checked before validation, so when offline the user sees only the toast
        // and no field errors.
        if (!NetworkController.getInstance().isOnline()) {
            CareDroidToast.showText(getActivity(), getString(R.string.error_no_internet), CareDroidToast.Style.INFO);
            return;
        }

        // A mode other than 0, 1 or -1 makes the button do nothing.
        if (mMode == 0) {
            handleSignInButton();
        } else if (mMode == 1 || mMode == -1) {
            handleSignUpButton();
        }
    }

    @OnClick(R.id.welcome_page_sign_toolbar_action)
    protected void handleToolbarAction() {
        // The toolbar link toggles: sign-in asks the host for mode 1, and every other mode,
        // including -1, asks for mode 0.
        if (mMode == 0) {
            mCallback.onWelcomePageActionAsked(1);
        } else {
            mCallback.onWelcomePageActionAsked(0);
        }
    }

    @Override
    public void onContactPermissionAccepted() {
        loadContactInfo();
    }

    @Override
    public void onContactPermissionDenied() {

    }

    private void handleSignUpButton() {
        // All three checks run before anything is decided, so every invalid field shows its error
        // at once.
        boolean isUserNameValid = mUserNameEditView.isValid();
        boolean isEmailValid = true;
        if (TextUtils.isEmpty(mUserEmailEditView.getText())) {
            isEmailValid = false;
            mUserEmailEditView.setError(getString(R.string.welcome_page_sign_mail_error_empty_hint));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mUserEmailEditView.getText()).matches()) {
            isEmailValid = false;
            mUserEmailEditView.setError(getString(R.string.error_field_email_invalid));
        }
        boolean isPasswordValid = mPasswordEditView.isValid();
        // The length check runs only after isValid passes, so the password field gets at most one
        // error from this method.
        if (isPasswordValid) {
            if (mPasswordEditView.getText().length() < PasswordView.MIN_LENGTH) {
                isPasswordValid = false;
                mPasswordEditView.setError(getString(R.string.error_field_password_too_short));
            }
        }

        if (!isUserNameValid || !isEmailValid || !isPasswordValid) {
            // Focus priority is name, then email, then password. For example, with a valid name,
            // an empty email and a short password, email gets focus while both errors stay shown.
            View focusView = mUserNameEditView;
            if (isUserNameValid) {
                if (!isEmailValid) {
                    focusView = mUserEmailEditView;
                } else if (!isPasswordValid) {
                    focusView = mPasswordEditView;
                }
            }
            focusView.requestFocus();
            return;
        }

        SessionCreationCredentials credentials = SessionCreationCredentials.create();
        String userName = mUserNameEditView.getTrimmedText();
        String userEmail = mUserEmailEditView.getText().toString();
        boolean goodAccountContact = false;
        // The loaded device contact is kept only if one of its emails equals the typed email
        // exactly (TextUtils.equals is case-sensitive); otherwise, or when none was loaded, a new
        // Contact is used.
        if (mUserAccountContact == null) {
            mUserAccountContact = Contact.create();
        } else {
            List<Email> emails = mUserAccountContact.getEmailAddresses();
            if (emails != null) {
                for (Email email : emails) {
                    if (TextUtils.equals(userEmail, email.getAddress())) {
                        goodAccountContact = true;
                        break;
                    }
                }
            }
            if (!goodAccountContact) {
                mUserAccountContact = Contact.create();
            }
        }
        // A kept contact gets the primary email as home address when one is known; every other
        // case uses the typed email.
        if (goodAccountContact && !TextUtils.isEmpty(mUserPrimaryEmail)) {
            mUserAccountContact.setEmailAddressHome(mUserPrimaryEmail);
        } else {
            mUserAccountContact.setEmailAddressHome(userEmail);
        }

        Person newUser = Person.create();
        newUser.setContact(mUserAccountContact);
        newUser.setDossier(Dossier.create());
        newUser.setCareGiverSettings(CareGiverSettings.create());
        // The typed name overwrites both calledBy and bestName, even on a reused device contact.
        newUser.getContact().setCalledBy(userName);
        newUser.getContact().setBestName(userName);

        // The email is sent as typed, without trimming, while the password is trimmed.
        credentials.setEmail(userEmail);
        credentials.setPassword(mPasswordEditView.getTrimmedText());
        credentials.setUser(newUser);
        mCallback.onWelcomePageSignAsked(credentials);
    }

    private void handleSignInButton() {
        boolean isEmailValid = true;
        if (TextUtils.isEmpty(mUserEmailEditView.getText())) {
            isEmailValid = false;
            mUserEmailEditView.setError(getString(R.string.welcome_page_sign_mail_error_empty_hint));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mUserEmailEditView.getText()).matches()) {
            isEmailValid = false;
            mUserEmailEditView.setError(getString(R.string.welcome_page_sign_mail_error_empty_hint));
        }
        boolean isPasswordValid = mPasswordEditView.isValid();
        if (isPasswordValid) {
            if (mPasswordEditView.getText().length() < PasswordView.MIN_LENGTH) {
                isPasswordValid = false;
                mPasswordEditView.setError(getString(R.string.error_field_password_too_short));
            }
        }
        if (!isEmailValid || !isPasswordValid) {
            // Email takes focus before password; for example, both invalid focuses email.
            View focusView = mUserEmailEditView;
            if (isEmailValid) {
                if (!isPasswordValid) {
                    focusView = mPasswordEditView;
                }
            }
            focusView.requestFocus();
            return;
        }
        // Sign-in trims the email before building credentials.
        String userEmail = ClearEditText.getTrimmedText(mUserEmailEditView);
        SessionCredentials credentials = SessionCredentials.create(userEmail, mPasswordEditView.getTrimmedText());

        // The keyboard is hidden before control passes to the host.
        ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mPasswordEditView, false);
        mCallback.onWelcomePageSignAsked(credentials);
    }

    private void loadContactInfo() {
        // The primary email is read again on every call; when it is empty no loader starts and
        // nothing is prefilled from contacts. initLoader reuses an existing loader with this id
        // instead of querying again.
        mUserPrimaryEmail = AccountServiceHelper.getPrimaryEmail(getActivity());
        if (!TextUtils.isEmpty(mUserPrimaryEmail)) {
            getLoaderManager().initLoader(YOUR_CONTACT_LOADER_ID, null, this);
        }
    }

    @Override
    public void setAuthFields(String username, String email) {
        // Both fields are overwritten, even with empty strings. Focus goes to the first field
        // still needing input: the name only in mode 1 (not -1), then the email, then the
        // password.
        mUserNameEditView.setText(username);
        mUserEmailEditView.setText(email);
        if (mUserNameEditView.getTrimmedText().isEmpty() && mMode == 1) {
            mUserNameEditView.requestFocus();
        } else if (mUserEmailEditView.getText().toString().isEmpty()) {
            mUserEmailEditView.requestFocus();
        } else {
            mPasswordEditView.requestFocus();
        }
    }

    // A single tap on the logo resets the form fields for the current mode.
    private void setupFieldsLazily() {
        // onSingleTapConfirmed fires only once the double-tap window has passed, and onDoubleTap
        // consumes double taps, so a double tap never clears the fields.
        final GestureDetector gd = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (ensureView()) {
                    switch (mMode) {
                        case 0: {
                            mUserEmailEditView.setText("");
                            mPasswordEditView.setText("");
                            break;
                        }
                        case 1: {
                            mUserNameEditView.setText("");
                            // The current millisecond count is prefixed to a fixed domain, so each
                            // tap yields a different address.
                            mUserEmailEditView.setText(String.valueOf(System.currentTimeMillis()) + "@signup-test.example");
                            mPasswordEditView.setText("");
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                // Returning false leaves the tap unconsumed by the detector; the touch listener
                // below still swallows the event.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
        // The listener returns true for every touch, so the logo consumes them all and the
        // detector receives the full gesture stream.
        mLogoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                gd.onTouchEvent(event);
                return true;
            }
        });

    }

    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        // Passes the debug fragment's request to the host callback unchanged.
        mCallback.onWelcomePageDebugReferralSimulatorAsked();
    }

    @Override
    public int getMode() {
        return mMode;
    }

    @Override
    public void setMode(int mode) {
        // Only stores the value; it affects the layout only when set before onCreateView and
        // affects submission when the button is pressed.
        mMode = mode;
    }

    /**
     * The panel's sign modes: mode 0 signs in, mode 1 signs up.
     */
    public enum Mode {
        SIGN_IN, SIGN_UP
    }

    /**
     * What the host of the sign panel hears from it.
     */
    public interface Callback {

        void onWelcomePageSignClosePanelAsked();

        void onWelcomePageSignAsked(SessionCredentials sessionCredentials);

        void onWelcomePageDebugReferralSimulatorAsked();
    }
}
