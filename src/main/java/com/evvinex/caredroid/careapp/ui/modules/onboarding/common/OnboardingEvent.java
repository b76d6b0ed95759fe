package com.evvinex.caredroid.careapp.ui.modules.onboarding.common;

/**
 * Posted on the event bus by an onboarding step (profile, scan) when the user finished it, so the
 * review screens refresh.
 */
public final class OnboardingEvent {

    private final boolean mDone;

    private OnboardingEvent(final boolean done) {
        mDone = done;
    }

    public static OnboardingEvent done() {
        return new OnboardingEvent(true);
    }

    public boolean isDone() {
        return mDone;
    }
}
