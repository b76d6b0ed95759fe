/*
 * Binds the card scan fragment's views and click handlers. The constructor looks each required
 * view up by id under the source view, casts it to the field's type and assigns it to the
 * fragment. It attaches debouncing click listeners to the skip and shutter buttons, which forward
 * to onSkipClicked and onShotButtonClicked. It keeps those two views so that unbind can later
 * detach the listeners. unbind nulls every bound fragment field and may run only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class CardScanFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  public CardScanFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  public View mSkipButtonView;

  public View mShutterBtonView;

  public CardScanFragment_ViewBinding(final CardScanFragment target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing or the view is of another type; the quoted text names the field
    // in that error.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_camera, "field 'mCameraView'", CameraView.class);
    target.mIDCardScanViewFinder = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_view_finder, "field 'mIDCardScanViewFinder'", CardScanFinderView.class);
    target.mContentOverlapRoot = Utils.findRequiredView(source, R.id.fragment_scan_card_overlap_anchor, "field 'mContentOverlapRoot'");
    target.mCardTitleRoot = Utils.findRequiredView(source, R.id.fragment_scan_card_title_root, "field 'mCardTitleRoot'");
    target.mCardTitle = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_title, "field 'mCardTitle'", SpannableTextView.class);
    // Looked up once as a plain View so that the same instance is cast for the field and also
    // receives the listener.
    view = Utils.findRequiredView(source, R.id.fragment_scan_card_skip, "field 'mSkipButton' and method 'onSkipClicked'");
    target.mSkipButton = Utils.castView(view, R.id.fragment_scan_card_skip, "field 'mSkipButton'", PillButton.class);
    mSkipButtonView = view;
    // The debouncing listener drops clicks that arrive while a previous click is still being
    // posted, so rapid taps do not call onSkipClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipClicked();
      }
    });
    target.mBottomInstructionText = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_instruction_text, "field 'mBottomInstructionText'", TextView.class);
    target.mNoticePopup = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_notice_popup_text, "field 'mNoticePopup'", TextView.class);
    target.mShutterRoot = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_control_shot_bton_root, "field 'mShutterRoot'", FrameLayout.class);
    target.mShutterBtonProgress = Utils.findRequiredViewAsType(source, R.id.fragment_scan_card_control_shot_bton_progress, "field 'mShutterBtonProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.fragment_scan_card_control_shot_bton, "field 'mShutterBton' and method 'onShotButtonClicked'");
    target.mShutterBton = Utils.castView(view, R.id.fragment_scan_card_control_shot_bton, "field 'mShutterBton'", ImageView.class);
    mShutterBtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShotButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CardScanFragment target = this.target;
    // A second unbind call fails fast instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mIDCardScanViewFinder = null;
    target.mContentOverlapRoot = null;
    target.mCardTitleRoot = null;
    target.mCardTitle = null;
    target.mSkipButton = null;
    target.mBottomInstructionText = null;
    target.mNoticePopup = null;
    target.mShutterRoot = null;
    target.mShutterBtonProgress = null;
    target.mShutterBton = null;

    // The anonymous listeners capture the fragment, so detaching them stops the views from keeping
    // it reachable.
    mSkipButtonView.setOnClickListener(null);
    mSkipButtonView = null;
    mShutterBtonView.setOnClickListener(null);
    mShutterBtonView = null;
  }
}
