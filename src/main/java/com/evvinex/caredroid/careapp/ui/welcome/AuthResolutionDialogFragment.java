/*
 * Shows a sign-in dialog for an already known email that asks only for the password, and hands the
 * entered credentials to a Callback instead of signing in itself. The email and an optional
 * password arrive as fragment arguments from newInstance. onCreateDialog inflates the view, binds
 * its fields and builds an AlertDialog whose positive button has no listener of its own, so the
 * OnShowListener made in onCreate attaches the sign-in listener once the button exists. That
 * button and the keyboard action both run authenticate, which checks connectivity and the password
 * before calling onWelcomePageSignAsked. The host then reports the outcome through the interface
 * methods, which decide whether to dismiss the dialog.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONArray;

public class AuthResolutionDialogFragment extends BaseDialogFragment implements AuthenticationFragmentInterface {
    //--------------------------------------------------
    // Constants
    //--------------------------------------------------

    public static final String TAG = AuthResolutionDialogFragment.class.getCanonicalName();
    /**
     * Argument keys written by newInstance; the email is read again in authenticate, while the
     * password only seeds the field when the dialog is first created.
     */
    public static final String EMAIL = Authorities.createKeyConst(TAG, "email");
    public static final String PASSWORD = Authorities.createKeyConst(TAG, "password");

    /**
     * Saved-state key for the field's current text, so a recreated dialog shows what the user
     * typed rather than the original argument password.
     */
    public static final String KEY_ENTERED_PASSWORD = Authorities.createKeyConst(TAG, "entered_password");

    //--------------------------------------------------
    // Implemented Interfaces
    //--------------------------------------------------

    @Override
    public void setCallback(final Callback callback) {
        // A null callback becomes Callback.FALLBACK, whose methods do nothing, so mCallback is
        // never null when authenticate calls it.
        if(null == callback) {
            this.mCallback = Callback.FALLBACK;
        } else {
            this.mCallback = callback;
        }
    }

    //--------------------------------------------------
    // Member
    //--------------------------------------------------

    public Callback mCallback = Callback.FALLBACK;

    /**
     * These views are set by the binding made in onCreateDialog and are null before that runs.
     */
    @BindView(R.id.auth_resolution_password_container)
    public TextInputLayoutExt mPasswordContainer;
    @BindView(R.id.auth_resolution_password_edit)
    public TextInputEditText mPassword;
    @BindView(R.id.auth_resolution_description)
    public TextView mDescription;

    /**
     * Kept so getDialogButton can reach the positive button; it is null until onCreateDialog runs.
     */
    public AlertDialog mDialog;
    public DialogInterface.OnShowListener mOnShowListener;
    public View.OnClickListener mSignInButtonListener;

    //--------------------------------------------------
    // Constructors
    //--------------------------------------------------

    public static AuthResolutionDialogFragment newInstance(final String email, final String password) {
        final Bundle arguments = new Bundle();
        arguments.putString(EMAIL, email);
        arguments.putString(PASSWORD, password);
        final AuthResolutionDialogFragment fragment = new AuthResolutionDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    //-------------------------------------------------
    // Super overrides
    //-------------------------------------------------

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Only a host activity that implements Callback is adopted; otherwise the current callback
        // stays, which is FALLBACK unless setCallback was called before.
        if(getActivity() instanceof Callback) {
            setCallback((Callback) getActivity());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners are created here because onCreate runs before onCreateDialog, which
        // installs mOnShowListener on the dialog.
        this.mSignInButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                authenticate();
            }
        };
        this.mOnShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The button exists only once the dialog is shown, and setting its listener
                // directly replaces the dialog's default dismiss-on-click handling, so a failed
                // check leaves the dialog open.
                getDialogButton().setOnClickListener(mSignInButtonListener);
            }
        };
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View contentView = CareDroidTheme.from(getActivity()).inflate(R.layout.dialog_auth_resolution, null);
        this.mUnbinder = ButterKnife.bind(this, contentView);

        final AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        mAlertDialogBuilder.setView(contentView);
        // A null listener here keeps the button; the real handler is attached in onShow.
        mAlertDialogBuilder.setPositiveButton(R.string.auth_resolution_dialog_button, null);
        mAlertDialogBuilder.setCancelable(true);

        this.mDialog = mAlertDialogBuilder.create();
        this.mDialog.setOnShowListener(this.mOnShowListener);

        final String email = getArguments().getString(EMAIL);
        final String password = getArguments().getString(PASSWORD);
        if (TextUtils.isEmpty(password)) {
            // No password provided, show the plain description
            this.mDescription.setText(getString(R.string.auth_resolution_dialog_description, email));
        } else {
            // On first creation the argument password is used; after recreation the saved field
            // text is used, which may be empty if the user cleared it.
            final String enteredPassword = null == savedInstanceState ? password : savedInstanceState.getString(KEY_ENTERED_PASSWORD);

            this.mDescription.setText(getString(R.string.auth_resolution_dialog_description_password_provided, email));
            this.mPasswordContainer.setText(enteredPassword);
        }

        // Labels the keyboard's go action; pressing it reaches onKeyboardActionClicked through the
        // binding.
        this.mPassword.setImeActionLabel(getText(R.string.welcome_page_sign_in_hint), EditorInfo.IME_ACTION_GO);

        return this.mDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Passes the dismissal on to the host activity when it listens for it.
        if(getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save password, it's the only editable part of this
        outState.putString(KEY_ENTERED_PASSWORD, mPasswordContainer.getText());
    }

    //--------------------------------------------------
    // Authentication Fragment Interface Implementation
    //--------------------------------------------------

    @Override
    public void onAuthenticationFailed(Exception exception) {
        // ensureView drops results that arrive after the view is gone, and any exception other
        // than UnauthorizedException leaves the dialog open for another try.
        if(ensureView() && exception instanceof UnauthorizedException) {
            final UnauthorizedException unauthorizedException = (UnauthorizedException) exception;
            // Close this auth dialog on an unauthorized exception, unless its error code is 3
            if (unauthorizedException.mRestStatus.mErrorCode != 3) {
                // Assumes the host is a BaseActivity; dismissSafely is given both the activity and
                // this dialog.
                BaseActivity.dismissSafely((BaseActivity) getActivity(), this);
            }
        }
    }

    @Override
    public void onAuthenticationSucceeded() {
        if(ensureView()) {
            // A successful sign-in always closes the dialog while its view still exists.
            BaseActivity.dismissSafely((BaseActivity) getActivity(), this);
        }
    }

    @Override
    public void onContactPermissionPermanentlyDenied() {
        // Do nothing
    }

    @Override
    public void setAuthFields(String email, String password) {
        // Do nothing
    }

    @Override
    public void setMode(int mode) {
        // Do nothing
    }

    @Override
    public void onContactPermissionAccepted() {
        // Do nothing
    }

    @Override
    public void onContactPermissionDenied() {
        // Do nothing
    }

    @Override
    public void onCredentialsProvided(Credential credential) {
        // Do nothing
    }

    @Override
    public int getLayoutId() {
        // No layout id is returned; the content view is inflated in onCreateDialog instead.
        return 0;
    }

    @Override
    public boolean onPropagateBackButtonPressed() {
        return false;
    }

    @Override
    public int getMode() {
        return 4;
    }

    //--------------------------------------------------
    // OnClick
    //--------------------------------------------------

    @OnClick(R.id.auth_resolution_forgot_password_btn)
    public void onForgotPasswordClicked() {
        // Opens the forgot-password link in a browser and records the button press.
        IntentUtils.launchBrowserIntent(getActivity(), getString(R.string.welcome_page_sign_forgot_password_link));
        WelcomePageAnalytics.trackButtonPress("Sign in dialog", "Forgot password");
    }

    //--------------------------------------------------
    // Editor Action
    //--------------------------------------------------

    @OnEditorAction(R.id.auth_resolution_password_edit)
    public boolean onKeyboardActionClicked(final TextView view) {
        authenticate();
        // Returning true consumes the editor action for every action id, so the keyboard does not
        // handle it further.
        return true;
    }

    //--------------------------------------------------
    // Text Watcher
    //--------------------------------------------------

    @OnTextChanged(value = R.id.auth_resolution_password_edit, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onPasswordTextChanged() {
        // Re-enables the sign-in button after isValid disabled it, once the user edits the
        // password. The button is null while setText runs in onCreateDialog, before the dialog is
        // shown, hence the null check.
        final Button button = getDialogButton();
        if (null != button && !button.isEnabled()) {
            button.setEnabled(true);
        }
    }

    //--------------------------------------------------
    // Utils
    //--------------------------------------------------

    private void authenticate() {
        if(isValid() && ensureView()) {
            // Hides the keyboard before handing off; the password is taken from the field, not
            // from the arguments, so edits the user made are what gets sent.
            ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), this.mPassword, false);

            // If valid, it sends the authentication callback to the callback
            this.mCallback.onWelcomePageSignAsked(SessionCredentials.create(getArguments().getString(EMAIL), this.mPasswordContainer.getText()));
        }
    }

    private Button getDialogButton() {
        // Returns null until the dialog has been shown.
        return this.mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The connection is checked before the password, so an offline user sees only the connectivity
     * toast. An invalid password moves focus to the field and disables the button until the text
     * changes.
     */
    private boolean isValid() {
        boolean result = false;
        if (!NetworkController.getInstance().isOnline()) {
            WelcomePageAnalytics.trackNoInternet("Sign in dialog", "Sign in");
            CareDroidToast.showText(getActivity(), R.string.error_check_internet, CareDroidToast.Style.ALERT);
        } else if (!this.mPasswordContainer.ensureValidPassword()) {
            trackPasswordEntryError();
            ViewUtils.focusOnView(this.mPasswordContainer);
            setSignInButtonState(false);
        } else {
            result = true;
        }
        return result;
    }

    private void trackPasswordEntryError() {
        // A non-empty but invalid password and an empty one are tracked as different events.
        if (!this.mPasswordContainer.isEmpty()) {
            WelcomePageAnalytics.trackError("Sign in dialog", "Sign in", "Password invalid");
        } else {
            final JSONArray requiredEntries = new JSONArray().put("Password");
            WelcomePageAnalytics.trackMissingFields(4, requiredEntries);
        }
    }

    private void setSignInButtonState(boolean isEnabled) {
        // The null check lets this be called before the dialog is shown.
        Button button = getDialogButton();
        if (null != button) {
            button.setEnabled(isEnabled);
        }
    }
}
