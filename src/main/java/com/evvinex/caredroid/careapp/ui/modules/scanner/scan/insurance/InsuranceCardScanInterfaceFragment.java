/*
 * Shows the insurance card scan interface, binds its views with ButterKnife and forwards the
 * submit action to a callback. The callback starts as the shared no-op fallback, and setCallback
 * swaps it in, so events never go through a null reference. The unbinder stored in onCreateView is
 * released in onDestroyView, so that pair must run in order.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;

/**
 * Insurance card scan interface fragment.
 */
public class InsuranceCardScanInterfaceFragment extends Fragment {
    private Unbinder mUnbinder;

    // Public static
    public static final String TAG = InsuranceCardScanInterfaceFragment.class.getCanonicalName();

    // Callback
    private InsuranceCardScanInterfaceFragment$Callback mCallback;

    // Construction

    {
        // Init
        mCallback = InsuranceCardScanInterfaceFragment$Fallback.INSTANCE;
    }

    public static InsuranceCardScanInterfaceFragment newInstance() {
        return new InsuranceCardScanInterfaceFragment();
    }

    // Setup

    public void setCallback(InsuranceCardScanInterfaceFragment$Callback callback) {
        ScanLog.v("setCallback()");

        // Passing null resets to the no-op fallback instead of storing null.
        mCallback = callback == null ? InsuranceCardScanInterfaceFragment$Fallback.INSTANCE : callback;
    }


    // Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_insurance_card_scan_interface, null);
        // Kept so onDestroyView can release the bindings made here.
        mUnbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release UI
        mUnbinder.unbind();
    }

    // Events

    // Bound to the submit button by the view injector
    void onSubmitAsked() {
        // Only the finished event is raised from this fragment; the front and back card events are
        // not triggered here.
        mCallback.onFinishedScanAsked();
    }
}
