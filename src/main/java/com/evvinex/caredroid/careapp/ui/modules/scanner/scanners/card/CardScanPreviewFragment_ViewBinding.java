/*
 * Binds the card scan preview fragment's views with Butter Knife. The constructor puts the preview
 * image and its description into the fragment's fields, and sends taps on the accept and retake
 * buttons to onAcceptClick and onRetakeClick. unbind undoes all of this. It can run only once,
 * because a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class CardScanPreviewFragment_ViewBinding implements Unbinder {
  public CardScanPreviewFragment target;

  /**
   * Kept so unbind can detach the click listener, since the fragment has no field for this button.
   */
  public View viewAcceptBtn;

  public View viewRetakeBtn;

  public CardScanPreviewFragment_ViewBinding(final CardScanPreviewFragment target, View source) {
    this.target = target;

    View view;
    target.mScanImageView = Utils.findRequiredViewAsType(source, R.id.preview_scan_view_image, "field 'mScanImageView'", ImageView.class);
    target.mImageDescription = Utils.findRequiredViewAsType(source, R.id.preview_scan_image_description, "field 'mImageDescription'", TextView.class);
    // If the id is missing from the layout, the lookup throws an exception that names the
    // described method, so the fragment never sees a null button.
    view = Utils.findRequiredView(source, R.id.preview_scan_accept_btn, "method 'onAcceptClick'");
    viewAcceptBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAcceptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.preview_scan_retake_btn, "method 'onRetakeClick'");
    viewRetakeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    CardScanPreviewFragment target = this.target;
    // A null target marks an earlier unbind, so a repeat call fails at once instead of detaching
    // listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanImageView = null;
    target.mImageDescription = null;

    viewAcceptBtn.setOnClickListener(null);
    viewAcceptBtn = null;
    viewRetakeBtn.setOnClickListener(null);
    viewRetakeBtn = null;
  }
}
