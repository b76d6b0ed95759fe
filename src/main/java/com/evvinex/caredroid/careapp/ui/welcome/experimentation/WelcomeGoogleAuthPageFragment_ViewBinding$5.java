package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The Google sign-in button's click goes to onGoogleSignInClicked. The debouncing base drops rapid
 * repeat clicks.
 */
class WelcomeGoogleAuthPageFragment_ViewBinding$5 extends DebouncingOnClickListener {
  private WelcomeGoogleAuthPageFragment fragment;

  WelcomeGoogleAuthPageFragment_ViewBinding$5(WelcomeGoogleAuthPageFragment_ViewBinding binding,
      WelcomeGoogleAuthPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onGoogleSignInClicked();
  }
}
