/*
 * Shows an onboarding page with five relationship choices: parent, child, spouse or partner, pet
 * and other. onCreateView builds the items and the list adapter each time the view is created.
 * onPreferenceClicked matches a tapped item against those same instances and logs an analytics
 * label for it. It then calls the flow's selectCareForSomeoneElse, which is the same for every
 * choice, so only the label differs. The page hides the next button and keeps the previous button.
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

public class OnboardingFlowSomeoneElseFragment extends BaseOnboardingFlowPageFragment implements OnboardingPreferenceListAdapter.OnboardingPreferenceClickListener {
  public static final String TAG = OnboardingFlowSomeoneElseFragment.class.getCanonicalName();

  @BindView(R.id.module_onboarding_flow_someone_else_buttons)
  StaticListView mButtonLists;

  /**
   * These fields are the identities that onPreferenceClicked compares against. They are replaced
   * whenever the view is recreated, so the comparisons use the set held by the current adapter.
   */
  private OnboardingPreferenceItem mItemParent;
  private OnboardingPreferenceItem mItemChild;
  private OnboardingPreferenceItem mItemSpousePartner;
  private OnboardingPreferenceItem mItemPet;
  private OnboardingPreferenceItem mItemOther;

  public static OnboardingFlowSomeoneElseFragment newInstance(Uri template) {
    return setupInstance(new OnboardingFlowSomeoneElseFragment(), template);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);

    // The fragment itself is the adapter's click listener, so taps come back through
    // onPreferenceClicked.
    final OnboardingPreferenceListAdapter adapter = new OnboardingPreferenceListAdapter(getContext(), this, true);
    mItemParent = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_parent, 0, R.drawable.onboarding_flow_someone_else_parent_man);
    mItemChild = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_child, 0, R.drawable.onboarding_flow_someone_else_child_girl);
    mItemSpousePartner = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_spouse_partner, 0, R.drawable.onboarding_flow_someone_else_spouse_partner);
    mItemPet = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_pet, 0, R.drawable.onboarding_flow_someone_else_pet);
    mItemOther = new OnboardingPreferenceItem(R.string.module_onboarding_flow_someone_else_other, 0, R.drawable.onboarding_flow_someone_else_other);
    // The array order is the order in which the choices appear in the list.
    adapter.setData(new OnboardingPreferenceItem[]{mItemParent, mItemChild, mItemSpousePartner, mItemPet, mItemOther});

    mButtonLists.setAdapter(adapter);
    return view;
  }

  @Override
  public void onPreferenceClicked(OnboardingPreferenceItem item) {
    // Matching is by reference, not equality, so a tap on an item that is not one of the current
    // five fields falls through every branch and does nothing.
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

  @Override
  protected FlowPageUiConfig getFlowPageUiConfig() {
    // Hides the pager bar and the next button, and keeps the previous button visible and enabled.
    // lockRight is set and lockLeft is cleared.
    return super.getFlowPageUiConfig().toBuilder()
            .pagerBarVisible(false)
            .prevButtonEnabled(true)
            .prevButtonVisible(true)
            .nextButtonVisible(false)
            .hideBottomButtons(false)
            .lockLeft(false)
            .lockRight(true)
            .build();
  }

  @Override
  public String getAnalyticsPageName() {
    return "Beloved picker";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_module_onboarding_flow_selfcare;
  }

}
