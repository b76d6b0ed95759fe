package com.evvinex.caredroid.careapp.ui.welcome;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

public class WelcomeAuthFragment_ViewBinding extends BaseWelcomeFragment_ViewBinding {
  public WelcomeAuthFragment target;

  public View autoFillView;

  public View toggleModeView;

  public View authenticationView;

  public View forgotPasswordView;

  public View passwordView;

  public View emailView;

  public TextWatcher emailTextWatcher;

  public WelcomeAuthFragment_ViewBinding(final WelcomeAuthFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.welcome_authentication_appbar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mHeaderContainer = Utils.findRequiredViewAsType(source, R.id.welcome_authentication_page_bloc_header_container, "field 'mHeaderContainer'", LinearLayout.class);
    target.mEmailContainer = Utils.findRequiredViewAsType(source, R.id.welcome_authentication_page_email_container, "field 'mEmailContainer'", TextInputLayoutExt.class);
    view = Utils.findRequiredView(source, R.id.autoFillBtn, "field 'mAutofillBtn' and method 'onAutoFillClicked'");
    target.mAutofillBtn = Utils.castView(view, R.id.autoFillBtn, "field 'mAutofillBtn'", Button.class);
    autoFillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAutoFillClicked();
      }
    });
    target.mOwlLogo = Utils.findRequiredViewAsType(source, R.id.owlLogo, "field 'mOwlLogo'", ImageView.class);
    target.mLoginFormContainer = Utils.findRequiredViewAsType(source, R.id.welcome_authentication_page_form_container, "field 'mLoginFormContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.welcome_authentication_page_toolbar_toggle_mode, "field 'mToolbarToggleModeBtn' and method 'onToggleWelcomeModeModeClicked'");
    target.mToolbarToggleModeBtn = Utils.castView(view, R.id.welcome_authentication_page_toolbar_toggle_mode, "field 'mToolbarToggleModeBtn'", SpannableTextView.class);
    toggleModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onToggleWelcomeModeModeClicked();
      }
    });
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.welcome_authentication_page_progress, "field 'mProgressContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.welcome_page_authentication_page_authentication_btn, "field 'mAuthenticationBtn' and method 'onSignUpOrInClicked'");
    target.mAuthenticationBtn = Utils.castView(view, R.id.welcome_page_authentication_page_authentication_btn, "field 'mAuthenticationBtn'", PillButton.class);
    authenticationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignUpOrInClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.welcome_authentication_page_forgot_password_btn, "field 'mForgotPasswordBtn' and method 'onForgotPasswordClicked'");
    target.mForgotPasswordBtn = Utils.castView(view, R.id.welcome_authentication_page_forgot_password_btn, "field 'mForgotPasswordBtn'", Button.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onForgotPasswordClicked();
      }
    });
    target.mPasswordContainer = Utils.findRequiredViewAsType(source, R.id.welcome_authentication_page_password_container, "field 'mPasswordContainer'", TextInputLayoutExt.class);
    view = Utils.findRequiredView(source, R.id.welcome_authentication_page_password, "field 'mPassword', method 'onEmailOrPasswordFocusChange', and method 'passwordEditorAction'");
    target.mPassword = Utils.castView(view, R.id.welcome_authentication_page_password, "field 'mPassword'", TextInputEditText.class);
    passwordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.passwordEditorAction(textView, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onEmailOrPasswordFocusChange(hasFocus);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.welcome_authentication_page_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.email, "field 'mEmail', method 'onEmailOrPasswordFocusChange', and method 'onEmailFieldChanged'");
    target.mEmail = Utils.castView(view, R.id.email, "field 'mEmail'", AutoCompleteTextView.class);
    emailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        target.onEmailOrPasswordFocusChange(hasFocus);
      }
    });
    emailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailFieldChanged(Utils.castParam(p0, "onTextChanged", 0, "onEmailFieldChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
    target.mViewDelegateAnchor = Utils.findRequiredViewAsType(source, R.id.viewDelegateAnchor, "field 'mViewDelegateAnchor'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    WelcomeAuthFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAppBarLayout = null;
    target.mHeaderContainer = null;
    target.mEmailContainer = null;
    target.mAutofillBtn = null;
    target.mOwlLogo = null;
    target.mLoginFormContainer = null;
    target.mToolbarToggleModeBtn = null;
    target.mProgressContainer = null;
    target.mAuthenticationBtn = null;
    target.mForgotPasswordBtn = null;
    target.mPasswordContainer = null;
    target.mPassword = null;
    target.mTitle = null;
    target.mEmail = null;
    target.mViewDelegateAnchor = null;

    autoFillView.setOnClickListener(null);
    autoFillView = null;
    toggleModeView.setOnClickListener(null);
    toggleModeView = null;
    authenticationView.setOnClickListener(null);
    authenticationView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    ((TextView) passwordView).setOnEditorActionListener(null);
    passwordView.setOnFocusChangeListener(null);
    passwordView = null;
    emailView.setOnFocusChangeListener(null);
    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    emailTextWatcher = null;
    emailView = null;

    super.unbind();
  }
}
