package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The authenticate button's click goes to onSignUpOrInClicked. The debouncing base drops rapid
 * repeat clicks.
 */
class WelcomeGoogleAuthPageFragment_ViewBinding$3 extends DebouncingOnClickListener {
  private WelcomeGoogleAuthPageFragment fragment;

  WelcomeGoogleAuthPageFragment_ViewBinding$3(WelcomeGoogleAuthPageFragment_ViewBinding binding,
      WelcomeGoogleAuthPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onSignUpOrInClicked();
  }
}
