/*
 * Shared base for onboarding pages. On attach it keeps the nearest ancestor fragment that
 * implements OnboardingFlowCallback, otherwise OnboardingFlowCallback.FALLBACK. It supplies a
 * cached config with the toolbar hidden and the pager bar shown, which subclasses extend through
 * toBuilder(). It routes the back button to onPreviousPageAsked() and forwards action events to
 * the callback, tagged with each page's analytics name.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * base fragment for onboarding flow pages that don't display the toolbar
 */
public abstract class BaseOnboardingFlowPageFragment extends BaseFlowPageFragment {

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected OnboardingFlowCallback mOnboardingFlowCallback = OnboardingFlowCallback.FALLBACK;
    private FlowPageUiConfig mFlowPageUiConfig;

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // Walks up from the direct parent and stops at the first match, so the nearest
        // implementing ancestor wins. This runs on every attach and replaces any callback set
        // earlier, with FALLBACK if no ancestor matches.
        OnboardingFlowCallback onboardingFlowCallback = null;
        for (Fragment parent = getParentFragment();
             parent != null && onboardingFlowCallback == null;
             parent = parent.getParentFragment()) {
            if (parent instanceof OnboardingFlowCallback) {
                onboardingFlowCallback = (OnboardingFlowCallback) parent;
            }
        }
        setOnboardingFlowCallback(onboardingFlowCallback);
    }

    public void setOnboardingFlowCallback (OnboardingFlowCallback callback) {
        // Swapping null for FALLBACK keeps the field non-null when set through here.
        mOnboardingFlowCallback = (callback == null) ? OnboardingFlowCallback.FALLBACK : callback;
    }

    public void onSaveAsked (Contact contact, Dossier dossier, Settings settings) {}

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig () {
        // Built once and reused; a subclass's toBuilder() variants leave this cached instance
        // unchanged. The other required properties must come preset from builder(), because
        // build() throws IllegalStateException for any left unset.
        if (mFlowPageUiConfig == null) {
            mFlowPageUiConfig = FlowPageUiConfig.builder()
                    .hideToolbar(true)
                    .pagerBarVisible(true)
                    .build();
        }
        return mFlowPageUiConfig;
    }

    @Override
    public boolean onBackButtonPressed () {
        onPreviousPageAsked();
        // Returning true marks the press as handled after asking for the previous page.
        return true;
    }

    public abstract String getAnalyticsPageName ();

    protected void trackOnboardingActionEvent (String action) {
        trackOnboardingActionEvent(action, new HashMap<String, Object>());
    }

    protected void trackOnboardingActionEvent (String action, Map<String, Object> details) {
        mOnboardingFlowCallback.trackOnboardingActionEvent(getAnalyticsPageName(), action, details);
    }
}
