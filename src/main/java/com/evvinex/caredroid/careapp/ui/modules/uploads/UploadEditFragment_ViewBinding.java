/*
 * Wires UploadEditFragment's fields and click handlers to the inflated layout, and clears them
 * again. The constructor looks up each view by id, assigns the fragment fields and attaches
 * debouncing listeners that call onHandlePhotoCameraButton and onDeleteMediaButtonClicked.
 * view7f0a0475 and view7f0a08de keep those two clickable views so that unbind can detach their
 * listeners. A second unbind throws IllegalStateException, and the parent bindings are released
 * last.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class UploadEditFragment_ViewBinding extends BaseEditFragment_ViewBinding {
  public UploadEditFragment target;

  public View view7f0a0475;

  public View view7f0a08de;

  public UploadEditFragment_ViewBinding(final UploadEditFragment target, final View source) {
    super(target, source);

    this.target = target;

    // Every lookup is required, so the layout must contain each listed id. The string names the
    // field or method in the error raised when an id is missing.
    target.mPhotoRoot = Utils.findRequiredView(source, R.id.module_upload_edit_photo_root, "field 'mPhotoRoot'");
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.module_upload_edit_photo, "field 'mPhotoView'", ImageView.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.module_upload_edit, "field 'mEditView'", ClearEditText.class);
    View view;
    // The camera button is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_cam_bton, "field 'mCameraBton' and method 'onHandlePhotoCameraButton'");
    target.mCameraBton = view;
    view7f0a0475 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandlePhotoCameraButton();
      }
    });
    target.mCameraBtonImg = Utils.findRequiredViewAsType(source, R.id.module_cancel_save_control_cam_bton_img, "field 'mCameraBtonImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.module_upload_edit_photo_delete_bton, "method 'onDeleteMediaButtonClicked'");
    view7f0a08de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteMediaButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    UploadEditFragment target = this.target;
    // Because target is nulled on the first call, any later unbind fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoRoot = null;
    target.mPhotoView = null;
    target.mEditView = null;
    target.mCameraBton = null;
    target.mCameraBtonImg = null;

    view7f0a0475.setOnClickListener(null);
    view7f0a0475 = null;
    view7f0a08de.setOnClickListener(null);
    view7f0a08de = null;

    super.unbind();
  }
}
