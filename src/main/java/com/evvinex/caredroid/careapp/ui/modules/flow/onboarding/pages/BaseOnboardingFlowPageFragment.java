/*
 * Base for onboarding flow pages. On attach it finds the nearest ancestor fragment that implements
 * OnboardingFlowCallback and keeps it in mOnboardingFlowCallback, falling back to the no-op
 * FALLBACK. Subclasses use that callback to read flow data, navigate and send analytics tagged
 * with their getAnalyticsPageName. Back presses move to the previous page, and the default UI
 * config hides the toolbar and shows the pager bar.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseOnboardingFlowPageFragment extends BaseFlowPageFragment {

    /**
     * Never null: it starts as FALLBACK, and setOnboardingFlowCallback replaces null with
     * FALLBACK.
     */
    public OnboardingFlowCallback mOnboardingFlowCallback = OnboardingFlowCallback.FALLBACK;

    public FlowPageUiConfig mFlowPageUiConfig;

    public final Handler mHandler = new Handler(Looper.getMainLooper());

    // region Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        OnboardingFlowCallback callback = null;

        // Stops at the nearest matching ancestor. The activity itself is not checked, so a page
        // with no matching parent fragment ends up with FALLBACK.
        while (parent != null && callback == null) {
            if (parent instanceof OnboardingFlowCallback) {
                callback = (OnboardingFlowCallback) parent;
            }

            parent = parent.getParentFragment();
        }

        setOnboardingFlowCallback(callback);
    }

    // endregion

    // region Events

    public void onSaveAsked(Contact contact, Dossier dossier, Settings settings) {

    }

    // endregion

    // region FlowInteractionCallback Implementation

    @Override
    public boolean onBackButtonPressed() {
        // Always reports the back press as handled after asking for the previous page.
        onPreviousPageAsked();

        return true;
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Built lazily once and cached; subclasses derive their own config from it through
        // toBuilder.
        if (mFlowPageUiConfig == null) {
            mFlowPageUiConfig = FlowPageUiConfig.builder().hideToolbar(true).pagerBarVisible(true).build();
        }

        return mFlowPageUiConfig;
    }

    // endregion

    // region Callback

    public void setOnboardingFlowCallback(OnboardingFlowCallback callback) {
        mOnboardingFlowCallback = callback != null ? callback : OnboardingFlowCallback.FALLBACK;
    }

    // endregion

    // region Analytics

    public void trackOnboardingActionEvent(String action) {
        // Passes an empty mutable map, so the callback gets a non-null map from this path.
        trackOnboardingActionEvent(action, new HashMap<>());
    }

    public void trackOnboardingActionEvent(String action, Map<String, Object> properties) {
        mOnboardingFlowCallback.trackOnboardingActionEvent(getAnalyticsPageName(), action, properties);
    }

    public abstract String getAnalyticsPageName();

    // endregion

}
