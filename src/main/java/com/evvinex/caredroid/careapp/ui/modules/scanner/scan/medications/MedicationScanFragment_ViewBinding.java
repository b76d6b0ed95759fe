/*
 * Binds the views of the inflated medication scan layout to the fragment's package-visible fields
 * and routes each button's clicks to the fragment's handler methods. The fragment creates it
 * through ButterKnife.bind in onCreateView, which runs this constructor against the inflated root,
 * and calls unbind from onDestroyView. Between those two calls the fields are set. After unbind
 * they are null, so fragment callbacks that arrive later must check their views or getView()
 * before touching them.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.evvinex.caredroid.careapp.medications.R;
import com.commonsware.cwac.camera.CameraView;

/**
 * Field and method names here must match the fragment's members exactly, since assignments and
 * calls are made on them directly rather than through reflection.
 */
public class MedicationScanFragment_ViewBinding implements Unbinder {

  private com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications.MedicationScanFragment target;

  /**
   * Each lookup runs once per view creation, in the same order as the fields are declared on the
   * fragment; the casts throw if the layout holds a different widget type for an id.
   */
  public MedicationScanFragment_ViewBinding(final com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications.MedicationScanFragment target, View source) {
    this.target = target;
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted description
    // names the field or method in that error.
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_camera, "field 'mCameraView'");
    target.mCameraView = (CameraView) view;
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_view_finder, "field 'mViewFinder'");
    target.mViewFinder = (MedicationScanFinderView) view;
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_control_submit_bton, "field 'mSubmitButton' and method 'onDoneButtonClicked'");
    target.mSubmitButton = (Button) view;
    // Debouncing listeners drop a click that comes in before the previous click's handling has
    // been reset, so rapid taps do not queue repeated done, shot or type-instead calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onDoneButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_control_type_it_instead_bton, "field 'mTypeInsteadButton' and method 'onTypeInsteadButtonClicked'");
    target.mTypeInsteadButton = (Button) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onTypeInsteadButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_control_shot_bton, "field 'mShotButton' and method 'onShotButtonClicked'");
    target.mShotButton = (ImageButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onShotButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_dev_params_bton, "field 'mDevParamsButton' and method 'onDevParamsButtonClicked'");
    target.mDevParamsButton = (ImageButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onDevParamsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_dev_scans_bton, "field 'mDevScansButton' and method 'onDevScansButtonClicked'");
    target.mDevScansButton = (ImageButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onDevScansButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_debug_analyzis_value, "field 'mDebugAnalyzisValueView'");
    target.mDebugAnalyzisValueView = (TextView) view;
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_debug_fps_analyzis_value, "field 'mDebugFpsAnalyzisMeterView'");
    target.mDebugFpsAnalyzisMeterView = (TextView) view;
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_contextual_control_message, "field 'mUserControlMessage'");
    target.mUserControlMessage = (TextView) view;
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_control_count, "field 'mPreviewCount'");
    target.mPreviewCount = (TextView) view;
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_shot_progress_root, "field 'mCaptureProgressRoot'");
    target.mCaptureProgressRoot = (View) view;
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_overlap_anchor, "field 'mContentOverlapRoot'");
    target.mContentOverlapRoot = (View) view;
    // The help button is wired only to a method and keeps no field, so unbind has nothing to clear
    // for it.
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_control_help, "method 'onHelpButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onHelpButtonClicked();
      }
    });
  }

  /**
   * Only view fields are cleared here. The click listeners stay on the views, which are discarded
   * together with the fragment's view hierarchy.
   */
  @Override
  public void unbind() {
    com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications.MedicationScanFragment target = this.target;
    target.mCameraView = null;
    target.mViewFinder = null;
    target.mSubmitButton = null;
    target.mTypeInsteadButton = null;
    target.mShotButton = null;
    target.mDevParamsButton = null;
    target.mDevScansButton = null;
    target.mDebugAnalyzisValueView = null;
    target.mDebugFpsAnalyzisMeterView = null;
    target.mUserControlMessage = null;
    target.mPreviewCount = null;
    target.mCaptureProgressRoot = null;
    target.mContentOverlapRoot = null;
  }
}
