/*
 * Onboarding page where the user picks who they are caring for, from five fixed choices shown as a
 * tappable list. onCreateView builds the five items, keeps each one in a field, and hands them to
 * a list adapter that reports taps back to onPreferenceClicked. The click handler matches the
 * tapped item by reference against those fields, logs an analytics action with a short label, and
 * moves the flow on through the onboarding callback. The page config hides the next button and
 * locks forward swiping, so tapping an item is the only way forward; the back button and backward
 * swiping stay available.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceItem;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceListAdapter;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowSomeoneElseFragment extends BaseOnboardingFlowPageFragment implements OnboardingPreferenceListAdapter.OnboardingPreferenceClickListener {

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------

    public static final String TAG = OnboardingFlowSomeoneElseFragment.class.getCanonicalName();

    /**
     * List view that shows the five choices. It is bound from the layout and is used in
     * onCreateView right after the super call, so it must already be bound by then.
     */
    @BindView(R.id.module_onboarding_flow_someone_else_buttons)
    public StaticListView mButtonLists;

    /**
     * These fields must hold the same instances that were given to the adapter, because
     * onPreferenceClicked identifies the tapped item with == rather than equals.
     */
    public OnboardingPreferenceItem mItemParent;
    public OnboardingPreferenceItem mItemChild;
    public OnboardingPreferenceItem mItemSpousePartner;
    public OnboardingPreferenceItem mItemPet;
    public OnboardingPreferenceItem mItemOther;

    // --------------------------------------------------------------------------------------------
    // BASE FRAGMENT
    // --------------------------------------------------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_selfcare;
    }

    @Override
    public String getAnalyticsPageName() {
        return "Beloved picker";
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Starts from the base config and overrides only the navigation parts. The next button is
        // hidden and lockRight is true, so the user cannot go forward without picking an item.
        // prevButton and lockLeft(false) still allow going back.
        return super.getFlowPageUiConfig().toBuilder()
                .pagerBarVisible(false)
                .prevButtonVisible(true)
                .prevButtonEnabled(true)
                .nextButtonVisible(false)
                .hideBottomButtons(false)
                .lockLeft(false)
                .lockRight(true)
                .build();
    }

    // --------------------------------------------------------------------------------------------
    // BASE FRAGMENT
    // --------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Must run first: it inflates the layout, and mButtonLists is read a few lines below.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Registers this fragment as the click listener, so every tap on a row ends up in
        // onPreferenceClicked.
        OnboardingPreferenceListAdapter adapter = new OnboardingPreferenceListAdapter(getContext(), this, true);
        // Each item is built from a label string resource, a 0 as the second argument, and an
        // image resource. New objects are created on every call, so the fields always refer to the
        // items the current adapter holds.
        mItemParent = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_parent, 0, R.drawable.onboarding_flow_someone_else_parent_man);
        mItemChild = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_child, 0, R.drawable.onboarding_flow_someone_else_child_girl);
        mItemSpousePartner = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_spouse_partner, 0, R.drawable.onboarding_flow_someone_else_spouse_partner);
        mItemPet = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_pet, 0, R.drawable.onboarding_flow_someone_else_pet);
        mItemOther = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_other, 0, R.drawable.onboarding_flow_someone_else_other);
        //noinspection unchecked
        adapter.setData(mItemParent, mItemChild, mItemSpousePartner, mItemPet, mItemOther);
        // Attaching the adapter is the last step, after all five items have been passed to
        // setData.
        mButtonLists.setAdapter(adapter);

        return root;
    }

    @Override
    public void onPreferenceClicked(final OnboardingPreferenceItem item) {
        // Reference comparison against the item fields. A tap on an item that is not one of these
        // fields falls through every branch and does nothing. Each branch sends its own analytics
        // label, such as "Child" for mItemChild, before calling selectCareForSomeoneElse.
        if (item == mItemParent) {
            trackOnboardingActionEvent("Parent");
            mOnboardingFlowCallback.selectCareForSomeoneElse();
        } else if (item == mItemChild) {
            trackOnboardingActionEvent("Child");
            mOnboardingFlowCallback.selectCareForSomeoneElse();
        } else if (item == mItemSpousePartner) {
            trackOnboardingActionEvent("Spouse");
            mOnboardingFlowCallback.selectCareForSomeoneElse();
        } else if (item == mItemPet) {
            trackOnboardingActionEvent("Pet");
            mOnboardingFlowCallback.selectCareForSomeoneElse();
        } else if (item == mItemOther) {
            trackOnboardingActionEvent("Other");
            mOnboardingFlowCallback.selectCareForSomeoneElse();
        }
    }

    // --------------------------------------------------------------------------------------------
    // FRAGMENT CONSTRUCTION
    // --------------------------------------------------------------------------------------------

    public OnboardingFlowSomeoneElseFragment() {
    }

    /**
     * Builds the page through BaseFragment.setupInstance with the given data URI. Use this instead
     * of calling the empty constructor directly.
     */
    public static OnboardingFlowSomeoneElseFragment newInstance(Uri dataUri) {
        return BaseFragment.setupInstance(new OnboardingFlowSomeoneElseFragment(), dataUri);
    }
}
