/*
 * Connects the fragment's layout views to fields and click handlers on a target fragment. The
 * constructor looks up each view by ID in the source hierarchy and stores the required ones in the
 * target's fields. It attaches debouncing click listeners that call the target's handler methods,
 * and keeps each clickable view in a private field. unbind must run once after construction: it
 * clears the target fields, detaches every listener and drops the views, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.google.android.gms.common.SignInButton;

public class WelcomeLandingPageFragment_ViewBinding<T extends WelcomeLandingPageFragment> implements Unbinder {
  protected T target;

  private View googleSignInView;

  private View googleSignIn2View;

  private View signUpView;

  private View signInView;

  @UiThread
  public WelcomeLandingPageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the ID is missing from the source, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.welcome_landing_page_google_btn, "field 'mGoogleSignInButton' and method 'onGoogleSignInClicked'");
    // castView throws if the found view is not a SignInButton.
    target.mGoogleSignInButton = Utils.castView(view, R.id.welcome_landing_page_google_btn, "field 'mGoogleSignInButton'", SignInButton.class);
    // Kept here so unbind can still detach the listener after the target's field is nulled.
    googleSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoogleSignInClicked();
      }
    });
    // Both Google buttons call the same handler, onGoogleSignInClicked.
    view = Utils.findRequiredView(source, R.id.welcome_landing_page_google2_btn, "field 'mGoogleSignIn2Button' and method 'onGoogleSignInClicked'");
    target.mGoogleSignIn2Button = Utils.castView(view, R.id.welcome_landing_page_google2_btn, "field 'mGoogleSignIn2Button'", Button.class);
    googleSignIn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoogleSignInClicked();
      }
    });
    // This view has no click handler, so it needs no holder field.
    target.mTermTextView = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_terms_text, "field 'mTermTextView'", SpannableTextView.class);
    view = Utils.findRequiredView(source, R.id.welcome_landing_page_sign_up_btn, "field 'mSignUpButton' and method 'onSignUpClicked'");
    target.mSignUpButton = Utils.castView(view, R.id.welcome_landing_page_sign_up_btn, "field 'mSignUpButton'", Button.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClicked();
      }
    });
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.welcome_page_sign_logo, "field 'mLogoView'", TextView.class);
    // The sign-in button has no target field; only its listener is bound, so this holder is the
    // sole reference used for cleanup.
    view = Utils.findRequiredView(source, R.id.welcome_landing_page_sign_in_btn, "method 'onSignInClicked'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGoogleSignInButton = null;
    target.mGoogleSignIn2Button = null;
    target.mTermTextView = null;
    target.mSignUpButton = null;
    target.mLogoView = null;

    // The anonymous listeners capture target, so detaching them releases the fragment.
    googleSignInView.setOnClickListener(null);
    googleSignInView = null;
    googleSignIn2View.setOnClickListener(null);
    googleSignIn2View = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    signInView.setOnClickListener(null);
    signInView = null;

    this.target = null;
  }
}
