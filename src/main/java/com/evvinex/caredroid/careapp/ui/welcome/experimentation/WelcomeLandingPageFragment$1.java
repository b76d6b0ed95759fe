package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.IntentUtils;

/**
 * Opens the link that matches the clicked phrase by comparing its text with the three policy
 * strings. A click on text that matches none of them does nothing.
 */
class WelcomeLandingPageFragment$1 implements SpannableTextView.ClickifyListener {
  private WelcomeLandingPageFragment fragment;

  private String termsOfService;

  private String privacyPolicy;

  private String copyrightPolicy;

  WelcomeLandingPageFragment$1(WelcomeLandingPageFragment fragment, String termsOfService,
      String privacyPolicy, String copyrightPolicy) {
    this.fragment = fragment;
    this.termsOfService = termsOfService;
    this.privacyPolicy = privacyPolicy;
    this.copyrightPolicy = copyrightPolicy;
  }

  @Override
  public void onClick(View view, int index, String text) {
    // The checks run in this order, so if two policy strings are identical, the earlier branch
    // always wins.
    if (TextUtils.equals(text, termsOfService)) {
      IntentUtils.launchBrowserIntent((Context) fragment.getActivity(), LinksController.getInstance().mTermsOfService);
    } else if (TextUtils.equals(text, privacyPolicy)) {
      IntentUtils.launchBrowserIntent((Context) fragment.getActivity(), LinksController.getInstance().mPrivacyPolicy);
    } else if (TextUtils.equals(text, copyrightPolicy)) {
      IntentUtils.launchBrowserIntent((Context) fragment.getActivity(), LinksController.getInstance().mCopyrightPolicy);
    }
  }
}
