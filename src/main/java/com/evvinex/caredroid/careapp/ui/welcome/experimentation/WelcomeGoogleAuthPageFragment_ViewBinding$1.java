package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Sends email edits to the fragment. Only afterTextChanged is forwarded, and the other two
 * callbacks do nothing.
 */
class WelcomeGoogleAuthPageFragment_ViewBinding$1 implements TextWatcher {
  private WelcomeGoogleAuthPageFragment fragment;

  WelcomeGoogleAuthPageFragment_ViewBinding$1(WelcomeGoogleAuthPageFragment_ViewBinding binding,
      WelcomeGoogleAuthPageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable editable) {
    fragment.onEmailTextChanged(editable);
  }
}
