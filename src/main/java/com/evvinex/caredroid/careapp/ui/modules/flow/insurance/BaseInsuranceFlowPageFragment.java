/*
 * Base for the pages of the insurance flow. On attach it walks up the parent-fragment chain to the
 * nearest fragment that implements InsuranceFlowCallback and keeps it as mInsuranceFlowCallback,
 * with FALLBACK used when none is found, so subclasses call the field without null checks.
 * Subclasses supply an analytics page name and copy their inputs into a BrokerOfRecordRequest. The
 * default page UI config hides the toolbar; it is built on first request and cached.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.model.BrokerOfRecordRequest;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;

public abstract class BaseInsuranceFlowPageFragment extends BaseFlowPageFragment
{
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public InsuranceFlowCallback mInsuranceFlowCallback = InsuranceFlowCallback.FALLBACK;
    public FlowPageUiConfig mFlowPageUiConfig;

    public abstract BrokerOfRecordRequest fillInBrokerOfRecordRequest();
    public abstract String getAnalyticsPageName();

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Use the nearest parent fragment that implements the callback
        InsuranceFlowCallback callback = null;
        Fragment fragment = getParentFragment();
        // The loop stops at the first match, so an inner container wins over an outer one.
        // Reaching the root with no match leaves callback null.
        while(fragment != null && callback == null)
        {
            if(fragment instanceof InsuranceFlowCallback)
            {
                callback = (InsuranceFlowCallback)fragment;
            }
            fragment = fragment.getParentFragment();
        }
        setInsuranceFlowCallback(callback);
    }

    public void setInsuranceFlowCallback(final InsuranceFlowCallback insuranceFlowCallback)
    {
        // A null argument maps to FALLBACK, so mInsuranceFlowCallback is never null after this
        // call.
        mInsuranceFlowCallback = insuranceFlowCallback == null ? InsuranceFlowCallback.FALLBACK : insuranceFlowCallback;
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig()
    {
        // The config is built lazily and reused. Subclasses that extend it through toBuilder()
        // start from this cached instance, so the toolbar stays hidden for them too.
        if(mFlowPageUiConfig == null)
        {
            mFlowPageUiConfig = FlowPageUiConfig.builder().hideToolbar(true).build();
        }
        return mFlowPageUiConfig;
    }

    /**
     * Empty hook. Subclasses override it to add page-specific analytics properties.
     */
    public void onCollectAdditionalPageProperties(String category, String action, Analytics.Properties properties)
    {
    }

}
