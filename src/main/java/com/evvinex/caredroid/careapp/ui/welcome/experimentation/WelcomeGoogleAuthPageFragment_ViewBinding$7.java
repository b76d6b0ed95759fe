package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The forgot-password button's click goes to onForgotPasswordClicked. The debouncing base drops
 * rapid repeat clicks.
 */
class WelcomeGoogleAuthPageFragment_ViewBinding$7 extends DebouncingOnClickListener {
  private WelcomeGoogleAuthPageFragment fragment;

  WelcomeGoogleAuthPageFragment_ViewBinding$7(WelcomeGoogleAuthPageFragment_ViewBinding binding,
      WelcomeGoogleAuthPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onForgotPasswordClicked();
  }
}
