/*
 * Connects PreviewScanFragment to its layout. The constructor finds the image and message views by
 * id, assigns them to the fragment's fields, and routes clicks on the retake button through a
 * debouncing listener to onRetakeButtonClickAsked. unbind reverses this by clearing the fields and
 * the click listener. A second call to unbind throws, because target is nulled on the first call.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class PreviewScanFragment_ViewBinding implements Unbinder {
  public PreviewScanFragment target;

  public View retakeButtonView;

  public PreviewScanFragment_ViewBinding(final PreviewScanFragment target, View source) {
    this.target = target;

    View view;
    target.mScanImageView = Utils.findRequiredViewAsType(source, R.id.preview_scan_view_image, "field 'mScanImageView'", ImageView.class);
    target.mQualityMsgView = Utils.findRequiredViewAsType(source, R.id.preview_scan_quality_message, "field 'mQualityMsgView'", SpannableTextView.class);
    // The findRequired calls throw, using the quoted description, when the layout has no view with
    // that id.
    view = Utils.findRequiredView(source, R.id.preview_scan_retake_bton, "method 'onRetakeButtonClickAsked'");
    retakeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetakeButtonClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    PreviewScanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanImageView = null;
    target.mQualityMsgView = null;

    retakeButtonView.setOnClickListener(null);
    retakeButtonView = null;
  }
}
