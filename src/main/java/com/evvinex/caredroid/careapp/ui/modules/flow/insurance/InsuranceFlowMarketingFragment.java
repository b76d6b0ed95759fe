/*
 * Opening page of the flow: shows the marketing layout, hides the previous button because no page
 * comes before it, names itself Marketing for analytics and contributes nothing to the broker
 * request.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.BrokerOfRecordRequest;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;

public class InsuranceFlowMarketingFragment extends BaseInsuranceFlowPageFragment {
    public InsuranceFlowMarketingFragment() {
        // Empty constructor.
    }

    public static InsuranceFlowMarketingFragment newInstance(@NonNull Uri uri) {
        InsuranceFlowMarketingFragment fragment = new InsuranceFlowMarketingFragment();
        setupInstance(fragment, uri);
        return fragment;
    }

    //region (BaseInsuranceFlowPageFragment)

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_insurance_flow_marketing;
    }

    @Nullable
    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Starts from the base config and changes only the previous button, so every other default
        // is kept.
        FlowPageUiConfig uiConfig = super.getFlowPageUiConfig();
        FlowPageUiConfig.Builder builder = uiConfig.toBuilder();
        uiConfig = builder.prevButtonVisible(false).build();
        return uiConfig;
    }

    @Override
    public String getAnalyticsPageName() {
        return "Marketing";
    }

    @Nullable
    @Override
    public BrokerOfRecordRequest fillInBrokerOfRecordRequest() {
        // Null makes InsuranceFlowFragment move on and ask the next page for the request.
        return null;
    }

    //endregion
}
