package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.medications.R;
import com.commonsware.cwac.camera.CameraView;

/**
 * Binds the layout views to the fragment's package-visible fields by id; the string names the
 * field in any failure message.
 */
public class InsuranceCardScanFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, InsuranceCardScanFragment target, Object source) {
        target.mCameraView = (CameraView) finder.a(source, R.id.fragment_scan_insurance_camera, "field 'mCameraView'");
        // The finder view is looked up by id and cast, so the layout must declare this id with
        // that view class.
        target.mViewFinder = (InsuranceCardScanFinderView) finder.a(source, R.id.fragment_scan_insurance_view_finder, "field 'mViewFinder'");
        target.mDebugAnalyzisValueView = (TextView) finder.a(source, R.id.fragment_scan_insurance_debug_analyzis_value, "field 'mDebugAnalyzisValueView'");
        target.mDebugFpsAnalyzisMeterView = (TextView) finder.a(source, R.id.fragment_scan_insurance_debug_fps_analyzis_value, "field 'mDebugFpsAnalyzisMeterView'");
        target.mUserControlMessage = (TextView) finder.a(source, R.id.fragment_scan_insurance_contextual_control_message, "field 'mUserControlMessage'");
        target.mContentOverlapRoot = finder.a(source, R.id.fragment_scan_insurance_overlap_anchor, "field 'mContentOverlapRoot'");
    }

    /**
     * Clears every bound view so the fragment holds no views after its view is destroyed.
     */
    public static void reset(InsuranceCardScanFragment target) {
        target.mCameraView = null;
        target.mViewFinder = null;
        target.mDebugAnalyzisValueView = null;
        target.mDebugFpsAnalyzisMeterView = null;
        target.mUserControlMessage = null;
        target.mContentOverlapRoot = null;
    }
}
