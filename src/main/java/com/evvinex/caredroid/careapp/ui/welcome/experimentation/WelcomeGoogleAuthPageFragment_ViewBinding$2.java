package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Passes editor actions from the password field through unchanged. The fragment's return value
 * decides whether the action counts as consumed.
 */
class WelcomeGoogleAuthPageFragment_ViewBinding$2 implements TextView.OnEditorActionListener {
  private WelcomeGoogleAuthPageFragment fragment;

  WelcomeGoogleAuthPageFragment_ViewBinding$2(WelcomeGoogleAuthPageFragment_ViewBinding binding,
      WelcomeGoogleAuthPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return fragment.passwordEditorAction(view, actionId, event);
  }
}
