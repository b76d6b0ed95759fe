package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.widget.TextView;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.commonsware.cwac.camera.CameraView;

/**
 * Binds the layout views to the fragment's package-visible fields by id; the string names the
 * field in any failure message.
 */
public class InsuranceCardScanFragment_ViewBinding implements Unbinder {
    private InsuranceCardScanFragment target;

    public InsuranceCardScanFragment_ViewBinding(final InsuranceCardScanFragment target, View source) {
        this.target = target;
        target.mCameraView = (CameraView) Utils.findRequiredView(source, R.id.fragment_scan_insurance_camera, "field 'mCameraView'");
        // The finder view is looked up by id and cast, so the layout must declare this id with
        // that view class.
        target.mViewFinder = (InsuranceCardScanFinderView) Utils.findRequiredView(source, R.id.fragment_scan_insurance_view_finder, "field 'mViewFinder'");
        target.mDebugAnalyzisValueView = (TextView) Utils.findRequiredView(source, R.id.fragment_scan_insurance_debug_analyzis_value, "field 'mDebugAnalyzisValueView'");
        target.mDebugFpsAnalyzisMeterView = (TextView) Utils.findRequiredView(source, R.id.fragment_scan_insurance_debug_fps_analyzis_value, "field 'mDebugFpsAnalyzisMeterView'");
        target.mUserControlMessage = (TextView) Utils.findRequiredView(source, R.id.fragment_scan_insurance_contextual_control_message, "field 'mUserControlMessage'");
        target.mContentOverlapRoot = Utils.findRequiredView(source, R.id.fragment_scan_insurance_overlap_anchor, "field 'mContentOverlapRoot'");
    }

    /**
     * Clears every bound view so the fragment holds no views after its view is destroyed.
     */
    @Override
    public void unbind() {
        InsuranceCardScanFragment target = this.target;
        target.mCameraView = null;
        target.mViewFinder = null;
        target.mDebugAnalyzisValueView = null;
        target.mDebugFpsAnalyzisMeterView = null;
        target.mUserControlMessage = null;
        target.mContentOverlapRoot = null;
    }
}
