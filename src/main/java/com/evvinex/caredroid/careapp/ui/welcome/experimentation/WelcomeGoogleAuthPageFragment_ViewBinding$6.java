package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The show-password button's click goes to showPasswordCheckChanged. The debouncing base drops
 * rapid repeat clicks.
 */
class WelcomeGoogleAuthPageFragment_ViewBinding$6 extends DebouncingOnClickListener {
  private WelcomeGoogleAuthPageFragment fragment;

  WelcomeGoogleAuthPageFragment_ViewBinding$6(WelcomeGoogleAuthPageFragment_ViewBinding binding,
      WelcomeGoogleAuthPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.showPasswordCheckChanged();
  }
}
