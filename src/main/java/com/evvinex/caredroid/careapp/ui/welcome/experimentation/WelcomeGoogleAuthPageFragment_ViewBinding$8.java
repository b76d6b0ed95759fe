package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The toolbar toggle button's click goes to onToggleWelcomeModeModeClicked. The debouncing base
 * drops rapid repeat clicks.
 */
class WelcomeGoogleAuthPageFragment_ViewBinding$8 extends DebouncingOnClickListener {
  private WelcomeGoogleAuthPageFragment fragment;

  WelcomeGoogleAuthPageFragment_ViewBinding$8(WelcomeGoogleAuthPageFragment_ViewBinding binding,
      WelcomeGoogleAuthPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onToggleWelcomeModeModeClicked();
  }
}
