package com.evvinex.caredroid.careapp.ui.welcome.experimentation;

import com.evvinex.caredroid.careapp.model.base.SessionCredentials;

/**
 * The no-op callback. Every method ignores its arguments, so a fragment with no callback set drops
 * every user action without side effects.
 */
final class WelcomeLandingPageFragment$LandingPageCallback$1 implements WelcomeLandingPageFragment.LandingPageCallback {
    @Override
    public final void onSignUpRequested() {
    }

    @Override
    public final void onSignInRequested() {
    }

    @Override
    public final void onGoogleSignInRequested() {
    }

    @Override
    public final void onWelcomePageDebugReferralSimulatorAsked() {
    }

    @Override
    public final void onDebugPrefillRequest(int resId, SessionCredentials credentials) {
    }
}
