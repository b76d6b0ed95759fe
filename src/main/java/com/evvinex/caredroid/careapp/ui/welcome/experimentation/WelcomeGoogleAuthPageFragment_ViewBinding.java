/*
 * Connects WelcomeGoogleAuthPageFragment's view fields and event handlers to a view hierarchy,
 * following ButterKnife's Unbinder contract. The constructor finds each view by id in source with
 * Utils.findRequiredView, casts it to the field's type with Utils.castView and assigns it to the
 * target. For interactive views it also attaches a listener that calls the matching fragment
 * method. Each view that gets a listener is kept in a private field so unbind can detach exactly
 * that listener. unbind reverses the binding: it nulls the target's fields, removes the listeners,
 * drops its own references and then the target, so a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.textfield.TextInputEditText;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public class WelcomeGoogleAuthPageFragment_ViewBinding<T extends WelcomeGoogleAuthPageFragment> implements Unbinder {
    /**
     * Fragment being bound. It is set once in the constructor and set to null by unbind, which
     * uses that null to detect a repeated call.
     */
    protected T target;
    /**
     * These views are kept only so unbind can detach their listeners; each is stored when its
     * listener is attached and cleared in unbind.
     */
    private View emailView;
    /**
     * Held so unbind can pass this same instance to removeTextChangedListener; removal matches by
     * reference, so a new watcher would leave this one attached.
     */
    private TextWatcher emailTextWatcher;
    private View passwordEditorView;
    private View authenticationBtnView;
    private View prefillButtonView;
    private View googleSignInBtnView;
    private View showPasswordBtnView;
    private View forgotPasswordBtnView;
    private View toggleModeBtnView;

    /**
     * Must run on the UI thread. Every id must exist under source with the expected type, or
     * findRequiredView or castView throws IllegalStateException naming the field; fields assigned
     * before the failing lookup stay set on the target.
     */
    @UiThread
    public WelcomeGoogleAuthPageFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The root is stored as a plain View, so no cast is needed here.
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_name_root, "field 'mNameContainerRoot'");
        target.mNameContainerRoot = view;
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_name_container, "field 'mNameContainer'");
        target.mNameContainer = Utils.castView(view, R.id.welcome_authentication_page_name_container, "field 'mNameContainer'", TextInputLayoutExt.class);
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_email_container, "field 'mEmailContainer'");
        target.mEmailContainer = Utils.castView(view, R.id.welcome_authentication_page_email_container, "field 'mEmailContainer'", TextInputLayoutExt.class);
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_password_container, "field 'mPasswordContainer'");
        target.mPasswordContainer = Utils.castView(view, R.id.welcome_authentication_page_password_container, "field 'mPasswordContainer'", TextInputLayoutExt.class);
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_name, "field 'mName'");
        target.mName = Utils.castView(view, R.id.welcome_authentication_page_name, "field 'mName'", TextInputEditText.class);
        // The description names both the field and the method because this one view serves both.
        // It is used only in the error message if the lookup fails.
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_email, "field 'mEmail' and method 'onEmailTextChanged'");
        target.mEmail = Utils.castView(view, R.id.welcome_authentication_page_email, "field 'mEmail'", AutoCompleteTextView.class);
        // Kept for unbind, which casts it back to TextView to remove the watcher; findRequiredView
        // returns a plain View, and AutoCompleteTextView is a TextView subclass.
        emailView = view;
        // The watcher forwards only afterTextChanged to onEmailTextChanged, so the fragment sees
        // each edit once, after the text is final.
        // Sends email edits to the fragment. Only afterTextChanged is forwarded, and the other two
        // callbacks do nothing.
        emailTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                target.onEmailTextChanged(editable);
            }
        };
        ((TextView) view).addTextChangedListener(emailTextWatcher);
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_password, "field 'mPassword' and method 'passwordEditorAction'");
        target.mPassword = Utils.castView(view, R.id.welcome_authentication_page_password, "field 'mPassword'", TextInputEditText.class);
        passwordEditorView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The fragment's return value goes straight back to the framework: true marks the
                // editor action as handled, and false lets the default IME handling run.
                return target.passwordEditorAction(view, actionId, event);
            }
        });
        // Clicks call onSignUpOrInClicked with no arguments; the View passed to doClick is not
        // forwarded.
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_authenticate_btn, "field 'mAuthenticationBtn' and method 'onSignUpOrInClicked'");
        target.mAuthenticationBtn = Utils.castView(view, R.id.welcome_authentication_page_authenticate_btn, "field 'mAuthenticationBtn'", Button.class);
        authenticationBtnView = view;
        // DebouncingOnClickListener drops a click that arrives before the reset it posted after
        // the previous click has run. That guard is shared by all such listeners, so a fast second
        // tap on any other bound button is ignored as well.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSignUpOrInClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_prefill_btn, "field 'mPrefillButton' and method 'onPrefillClicked'");
        target.mPrefillButton = Utils.castView(view, R.id.welcome_authentication_page_prefill_btn, "field 'mPrefillButton'", Button.class);
        prefillButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onPrefillClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_google_authentication_btn, "field 'mGoogleSignInBtn' and method 'onGoogleSignInClicked'");
        target.mGoogleSignInBtn = Utils.castView(view, R.id.welcome_authentication_page_google_authentication_btn, "field 'mGoogleSignInBtn'", Button.class);
        googleSignInBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onGoogleSignInClicked();
            }
        });
        // Although the method name speaks of a check change, it is wired as a plain click and
        // receives no checked state.
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_show_password_btn, "field 'mShowPasswordBtn' and method 'showPasswordCheckChanged'");
        target.mShowPasswordBtn = Utils.castView(view, R.id.welcome_authentication_page_show_password_btn, "field 'mShowPasswordBtn'", Button.class);
        showPasswordBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showPasswordCheckChanged();
            }
        });
        // Display-only views like this one get no listener, so no private reference is kept for
        // them.
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_terms_text, "field 'mTermTextView'");
        target.mTermTextView = Utils.castView(view, R.id.welcome_authentication_page_terms_text, "field 'mTermTextView'", SpannableTextView.class);
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_or_use_below_txt, "field 'mOrUseFormBelowTxt'");
        target.mOrUseFormBelowTxt = Utils.castView(view, R.id.welcome_authentication_page_or_use_below_txt, "field 'mOrUseFormBelowTxt'", TextView.class);
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_forgot_password_btn, "field 'mForgotPasswordBtn' and method 'onForgotPasswordClicked'");
        target.mForgotPasswordBtn = Utils.castView(view, R.id.welcome_authentication_page_forgot_password_btn, "field 'mForgotPasswordBtn'", Button.class);
        forgotPasswordBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onForgotPasswordClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_sign_in_logo, "field 'mSignInLogoView'");
        target.mSignInLogoView = Utils.castView(view, R.id.welcome_authentication_page_sign_in_logo, "field 'mSignInLogoView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.welcome_authentication_page_sign_up_logo, "field 'mSignUpLogoView'");
        target.mSignUpLogoView = Utils.castView(view, R.id.welcome_authentication_page_sign_up_logo, "field 'mSignUpLogoView'", ImageView.class);
        // The toolbar button and the toolbar are found in the same source, so the fragment's view
        // must contain them.
        view = Utils.findRequiredView(source, R.id.toolbar_right_btn, "field 'mToolbarToggleModeBtn' and method 'onToggleWelcomeModeModeClicked'");
        target.mToolbarToggleModeBtn = Utils.castView(view, R.id.toolbar_right_btn, "field 'mToolbarToggleModeBtn'", SpannableTextView.class);
        toggleModeBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onToggleWelcomeModeModeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = Utils.castView(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Read into a local once; a null here means unbind already ran.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the fields first leaves the fragment holding no references into the unbound
        // hierarchy.
        target.mNameContainerRoot = null;
        target.mNameContainer = null;
        target.mEmailContainer = null;
        target.mPasswordContainer = null;
        target.mName = null;
        target.mEmail = null;
        target.mPassword = null;
        target.mAuthenticationBtn = null;
        target.mPrefillButton = null;
        target.mGoogleSignInBtn = null;
        target.mShowPasswordBtn = null;
        target.mTermTextView = null;
        target.mOrUseFormBelowTxt = null;
        target.mForgotPasswordBtn = null;
        target.mSignInLogoView = null;
        target.mSignUpLogoView = null;
        target.mToolbarToggleModeBtn = null;
        target.mToolbar = null;

        ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
        emailTextWatcher = null;
        emailView = null;
        ((TextView) passwordEditorView).setOnEditorActionListener(null);
        passwordEditorView = null;
        // Each listener is detached before its view reference is nulled, because that reference is
        // the only way left to reach the view.
        authenticationBtnView.setOnClickListener(null);
        authenticationBtnView = null;
        prefillButtonView.setOnClickListener(null);
        prefillButtonView = null;
        googleSignInBtnView.setOnClickListener(null);
        googleSignInBtnView = null;
        showPasswordBtnView.setOnClickListener(null);
        showPasswordBtnView = null;
        forgotPasswordBtnView.setOnClickListener(null);
        forgotPasswordBtnView = null;
        toggleModeBtnView.setOnClickListener(null);
        toggleModeBtnView = null;

        // Nulling target last makes any later unbind hit the IllegalStateException above.
        this.target = null;
    }
}
