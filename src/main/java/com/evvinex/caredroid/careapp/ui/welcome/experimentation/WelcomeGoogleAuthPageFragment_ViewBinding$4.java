package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The prefill button's click goes to onPrefillClicked. The debouncing base drops rapid repeat
 * clicks.
 */
class WelcomeGoogleAuthPageFragment_ViewBinding$4 extends DebouncingOnClickListener {
  private WelcomeGoogleAuthPageFragment fragment;

  WelcomeGoogleAuthPageFragment_ViewBinding$4(WelcomeGoogleAuthPageFragment_ViewBinding binding,
      WelcomeGoogleAuthPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onPrefillClicked();
  }
}
