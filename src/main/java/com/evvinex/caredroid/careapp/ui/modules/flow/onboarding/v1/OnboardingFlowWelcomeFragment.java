/*
 * Opening onboarding page with two choices, caring for oneself or for someone else, each passed to
 * selectCareForType as the constant 0 or 1. Its page config hides the pager bar and bottom buttons
 * and locks swiping in both directions, so these two buttons are the only way forward.
 * onBackButtonPressed returns true for every press.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.net.Uri;

import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.BaseOnboardingFlowPageFragment;

public class OnboardingFlowWelcomeFragment extends BaseOnboardingFlowPageFragment {

    /**
     * These values are what the flow callback receives for the two choices, so changing them
     * changes what selectCareForType is given.
     */
    private static final int CALLBACK_TYPE_MY_OWN = 0;
    private static final int CALLBACK_TYPE_SOMEONE_ELSE = 1;
    public static final String TAG = OnboardingFlowWelcomeFragment.class.getCanonicalName();

    public static OnboardingFlowWelcomeFragment newInstance(Uri pModuleUri) {
        OnboardingFlowWelcomeFragment lFragment = new OnboardingFlowWelcomeFragment();
        lFragment = setupInstance(lFragment, pModuleUri);
        return lFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_welcome;
    }

    @OnClick
    void onMyOwnClicked() {
        mOnboardingFlowCallback.selectCareForType(CALLBACK_TYPE_MY_OWN);
    }

    @OnClick
    void onSomeoneElseClicked() {
        mOnboardingFlowCallback.selectCareForType(CALLBACK_TYPE_SOMEONE_ELSE);
    }

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig() {
        // Locking both directions and hiding the bottom buttons means the page can only be left
        // through onMyOwnClicked or onSomeoneElseClicked.
        return super.getFlowPageUiConfig().toBuilder()
                    .pagerBarVisible(false)
                    .lockLeft(true)
                    .lockRight(true)
                    .hideBottomButtons(true)
                    .build();
    }

    @Override
    public boolean onBackButtonPressed() {
        return true;
    }

    @Override
    public String getAnalyticsPageName() {
        return "Welcome";
    }
}
