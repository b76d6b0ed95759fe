/*
 * Declares what an insurance flow page can ask of the fragment hosting the flow. A page can submit
 * the broker-of-record request, leave the flow with or without a destination Uri, and record
 * analytics actions with optional extra properties. FALLBACK only logs a warning that names the
 * method, so calls made with no host show up in logcat instead of failing.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface InsuranceFlowCallback
{
    @NonNull
    InsuranceFlowCallback FALLBACK = new InsuranceFlowCallback()
    {

        @Override
        public void submitBrokerOfRecordRequest()
        {
            Log.w("InsuranceFlowCallback", "Fallback: submitBrokerOfRecordRequest()");
        }

        @Override
        public void exitFlow(@Nullable final Uri nextUriDestination)
        {
            Log.w("InsuranceFlowCallback", "Fallback: exitFlow()");
        }

        @Override
        public void exitFlow()
        {
            Log.w("InsuranceFlowCallback", "Fallback: exitFlow()");
        }

        @Override
        public void trackPageAction(final String action, final String detail)
        {
            Log.w("InsuranceFlowCallback", "Fallback: trackPageAction()");
        }

        @Override
        public void trackPageAction(final String action, final String detail, final Map<String, Object> additionalProperties)
        {
            Log.w("InsuranceFlowCallback", "Fallback: trackPageAction()");
        }
    };

    void exitFlow(@Nullable final Uri nextUriDestination);

    void exitFlow();

    void submitBrokerOfRecordRequest();

    void trackPageAction(final String action, final String detail);

    /**
     * InsuranceFlowFormFragment uses this overload to send a JSONArray of invalid field names
     * under the key "Fields".
     */
    void trackPageAction(final String action, final String detail, final Map<String, Object> additionalProperties);
}
