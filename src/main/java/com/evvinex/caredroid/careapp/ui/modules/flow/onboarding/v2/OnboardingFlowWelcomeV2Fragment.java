/*
 * Onboarding page with a two-item choice, the my-self and someone-else items. onCreateView builds
 * both OnboardingPreferenceItem entries, hands them to an OnboardingPreferenceListAdapter shown in
 * a StaticListView, and registers this fragment as the adapter's click listener. A click is
 * matched against the stored items and turned into a care-for type on the onboarding flow
 * callback. Swipes and bottom buttons are disabled, so a list choice is the way forward.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.BaseOnboardingFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceItem;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceListAdapter;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowWelcomeV2Fragment extends BaseOnboardingFlowPageFragment implements
        OnboardingPreferenceListAdapter.OnboardingPreferenceClickListener {

    public static final String TAG = OnboardingFlowWelcomeV2Fragment.class.getCanonicalName();

    @BindView(R.id.module_onboarding_flow_welcome_v2_buttons)
    StaticListView mButtonLists;

    /**
     * Set in onCreateView and used by reference in onPreferenceClicked.
     */
    private OnboardingPreferenceItem mItemMySelf;
    private OnboardingPreferenceItem mItemSomeoneElse;

    public static OnboardingFlowWelcomeV2Fragment newInstance(Uri uri) {
        OnboardingFlowWelcomeV2Fragment fragment = new OnboardingFlowWelcomeV2Fragment();
        return setupInstance(fragment, uri);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_welcome_v2;
    }

    // Base.

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(layoutInflater, container, savedInstanceState);
        OnboardingPreferenceListAdapter adapter = new OnboardingPreferenceListAdapter(getContext(), this);
        // Init lists.
        mItemMySelf = new OnboardingPreferenceItem(R.string.module_onboarding_flow_welcome_my_self, 0, R.drawable.onboarding_flow_welcome_myself);
        mItemSomeoneElse = new OnboardingPreferenceItem(R.string.module_onboarding_flow_welcome_someone_else, 0, R.drawable.onboarding_flow_welcome_someone_else);
        // Add items to adapter and setup view.
        adapter.setData(new OnboardingPreferenceItem[]{mItemMySelf, mItemSomeoneElse});
        mButtonLists.setAdapter(adapter);
        return view;
    }

    // Preferences.

    @Override
    public void onPreferenceClicked(OnboardingPreferenceItem preferenceItem) {
        // Compared by reference, so only the two instances created in the latest onCreateView
        // match; any other item is ignored.
        if (preferenceItem == mItemMySelf) {
            // The my-self item sends 0 and the someone-else item sends 1.
            mOnboardingFlowCallback.selectCareForType(0);
        } else if (preferenceItem == mItemSomeoneElse) {
            mOnboardingFlowCallback.selectCareForType(1);
        }
    }

    // Custom flow configuration.

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig() {
        // The pager bar is hidden and both swipe directions are locked.
        return super.getFlowPageUiConfig().toBuilder()
                .pagerBarVisible(false)
                .lockLeft(true)
                .lockRight(true)
                .hideBottomButtons(true)
                .build();
    }

    /**
     * Returning true marks the press as handled without navigating, so back does nothing on this
     * page.
     */
    @Override
    public boolean onBackButtonPressed() {
        // Ignore back button.
        return true;
    }

    // Tracking & analytics.

    @Override
    public String getAnalyticsPageName() {
        return "Welcome";
    }
}
