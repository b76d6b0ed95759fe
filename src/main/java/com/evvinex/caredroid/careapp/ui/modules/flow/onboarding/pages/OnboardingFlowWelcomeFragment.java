/*
 * First onboarding page, asking whether the user cares for themselves or for someone else.
 * onCreateView builds two preference items and hands them to an adapter whose clicks come back to
 * onPreferenceClicked. The clicked item is matched by reference, and the result is reported to the
 * onboarding flow callback as a care-for type. The footer hides the pager bar, locks both swipe
 * directions and hides the bottom buttons, and back presses are consumed, so progress comes from
 * the choice list.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceItem;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceListAdapter;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowWelcomeFragment extends BaseOnboardingFlowPageFragment
        implements OnboardingPreferenceListAdapter.OnboardingPreferenceClickListener
{
    public static final String TAG = OnboardingFlowWelcomeFragment.class.getCanonicalName();

    /* Members
     **************************************************************************************************************** */
    @BindView(R.id.module_onboarding_flow_welcome_v2_buttons)
    public StaticListView mButtonLists;

    /**
     * Both items are kept so clicks can be identified by identity; they are replaced on each
     * onCreateView along with the adapter that holds them.
     */
    public OnboardingPreferenceItem mItemMySelf;
    public OnboardingPreferenceItem mItemSomeoneElse;



    /* Constructor
     **************************************************************************************************************** */
    public static OnboardingFlowWelcomeFragment newInstance(Uri uri)
    {
        return setupInstance(new OnboardingFlowWelcomeFragment(), uri);
    }



    /* Footer configuration
     **************************************************************************************************************** */
    @Override
    public FlowPageUiConfig getFlowPageUiConfig()
    {
        return super.getFlowPageUiConfig().toBuilder().pagerBarVisible(false).lockLeft(true).lockRight(true).hideBottomButtons(true).build();
    }



    /* Lifecycle
     **************************************************************************************************************** */
    @Override
    public boolean onBackButtonPressed()
    {
        // intercept back and block it
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // mButtonLists must already be bound once super.onCreateView returns, because it is used a
        // few lines below.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final OnboardingPreferenceListAdapter adapter = new OnboardingPreferenceListAdapter(getContext(), this);
        mItemMySelf = new OnboardingPreferenceItem(R.string.module_onboarding_flow_welcome_my_self, 0, R.drawable.onboarding_flow_welcome_myself);
        mItemSomeoneElse = new OnboardingPreferenceItem(R.string.module_onboarding_flow_welcome_someone_else, 0, R.drawable.onboarding_flow_welcome_someone_else);
        adapter.setData(mItemMySelf, mItemSomeoneElse);
        mButtonLists.setAdapter(adapter);
        return view;
    }

    /**
     * Items are compared by identity, not equality, so only the two objects built in onCreateView
     * match; any other item is ignored.
     */
    @Override
    public void onPreferenceClicked(OnboardingPreferenceItem item)
    {
        // care-for type: 0 for myself, 1 for someone else
        if (item == mItemMySelf)
        {
            mOnboardingFlowCallback.selectCareForType(0);
        }
        else if (item == mItemSomeoneElse)
        {
            mOnboardingFlowCallback.selectCareForType(1);
        }
    }



    /* Analytics
     **************************************************************************************************************** */
    @Override
    public String getAnalyticsPageName()
    {
        return "Welcome";
    }



    /* View
     **************************************************************************************************************** */
    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_module_onboarding_flow_welcome;
    }
}
