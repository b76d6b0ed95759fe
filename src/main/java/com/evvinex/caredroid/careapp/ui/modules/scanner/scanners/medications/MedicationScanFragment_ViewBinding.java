/*
 * Binds MedicationScanFragment's views and resources with Butter Knife. The constructor fills the
 * fragment's camera, layout, view-finder, shutter and instruction fields from the inflated layout.
 * It wires the shutter area and the type-instead option to fragment callbacks through debouncing
 * listeners, and loads the two scan arrow drawables. unbind clears the view fields and detaches
 * both listeners, and it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;

public class MedicationScanFragment_ViewBinding implements Unbinder {
  public MedicationScanFragment target;

  /**
   * Held so unbind can detach the shutter listener; it is the same view that is stored in the
   * fragment's mControlScanShutterRoot.
   */
  public View viewShutterRoot;

  /**
   * The type-instead option has no fragment field, so this reference is the only way unbind
   * reaches its listener.
   */
  public View viewTypeInstead;

  public MedicationScanFragment_ViewBinding(final MedicationScanFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the described field if the id is missing from the
    // layout or the view has a different type. The fragment therefore never gets a null or
    // mistyped view here.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_camera, "field 'mCameraView'", CameraView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_root, "field 'mRoot'", FrameLayout.class);
    target.mBottleLayout = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_view, "field 'mBottleLayout'", ClipperLayout.class);
    target.mViewFinder = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_view_finder, "field 'mViewFinder'", MedicationScanFinderView.class);
    // This view is both a field and a click target. It is found untyped first, then cast to
    // FrameLayout for the field, while the raw reference keeps the listener.
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_control_shutter_root, "field 'mControlScanShutterRoot' and method 'onShotButtonClickAsked'");
    target.mControlScanShutterRoot = Utils.castView(view, R.id.fragment_scan_medication_control_shutter_root, "field 'mControlScanShutterRoot'", FrameLayout.class);
    viewShutterRoot = view;
    // The debouncing listener ignores taps that arrive before the previous one has been handled,
    // so a quick double tap does not call onShotButtonClickAsked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShotButtonClickAsked();
      }
    });
    target.mShutterBtonProgress = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_control_shutter_bton_progress, "field 'mShutterBtonProgress'", ProgressBar.class);
    target.mShutterBton = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_control_shutter_bton, "field 'mShutterBton'", ImageView.class);
    target.mInstructionsDynamicRoot = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_dynamic_root, "field 'mInstructionsDynamicRoot'", FrameLayout.class);
    // These fields are plain Views, so no type check is applied.
    target.mInstructionsCenterRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_center_root, "field 'mInstructionsCenterRoot'");
    target.mInstructionsCenterText = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_center_content_text, "field 'mInstructionsCenterText'", TextView.class);
    target.mInstructionsShutterRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_shutter_root, "field 'mInstructionsShutterRoot'");
    target.mInstructionsTopRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_top_root, "field 'mInstructionsTopRoot'");
    target.mInstructionsTopContentRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_instructions_top_content_root, "field 'mInstructionsTopContentRoot'");
    target.mInstructionsTopText = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_top_content_text, "field 'mInstructionsTopText'", TextView.class);
    target.mInstructionsTopAsset = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_instructions_top_content_asset, "field 'mInstructionsTopAsset'", ImageView.class);
    target.mUserControlMessage = Utils.findRequiredViewAsType(source, R.id.fragment_scan_medication_contextual_control_message, "field 'mUserControlMessage'", TextView.class);
    target.mContentOverlapRoot = Utils.findRequiredView(source, R.id.fragment_scan_medication_overlap_anchor, "field 'mContentOverlapRoot'");
    view = Utils.findRequiredView(source, R.id.fragment_scan_medication_option_type_instead, "method 'onTypeInsteadButtonClicked'");
    viewTypeInstead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTypeInsteadButtonClicked();
      }
    });

    // Drawables are resolved from the source view's context, so they follow that context's theme
    // and configuration.
    Context context = source.getContext();
    target.mLeftArrowDrawable = ContextCompat.getDrawable(context, R.drawable.med_scan_arrow_left);
    target.mRightArrowDrawable = context.getDrawable(R.drawable.med_scan_arrow_right);
  }

  @Override
  public void unbind() {
    MedicationScanFragment target = this.target;
    // Clearing target before anything else makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the two arrow drawables keep their values after unbind.
    target.mCameraView = null;
    target.mRoot = null;
    target.mBottleLayout = null;
    target.mViewFinder = null;
    target.mControlScanShutterRoot = null;
    target.mShutterBtonProgress = null;
    target.mShutterBton = null;
    target.mInstructionsDynamicRoot = null;
    target.mInstructionsCenterRoot = null;
    target.mInstructionsCenterText = null;
    target.mInstructionsShutterRoot = null;
    target.mInstructionsTopRoot = null;
    target.mInstructionsTopContentRoot = null;
    target.mInstructionsTopText = null;
    target.mInstructionsTopAsset = null;
    target.mUserControlMessage = null;
    target.mContentOverlapRoot = null;

    // The listeners are removed so the views no longer reach the fragment through the click
    // callbacks.
    viewShutterRoot.setOnClickListener(null);
    viewShutterRoot = null;
    viewTypeInstead.setOnClickListener(null);
    viewTypeInstead = null;
  }
}
