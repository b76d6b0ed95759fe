/*
 * View binding for JournalEditFragment, run after the base edit binding. The constructor finds
 * each required view by id and assigns it to the fragment's fields. It also wires the camera and
 * photo-delete buttons to debouncing listeners that call the fragment's click methods. unbind
 * reverses this: it clears the fields and listeners, then calls super.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class JournalEditFragment_ViewBinding extends BaseEditFragment_ViewBinding {
  public JournalEditFragment target;

  public View viewCamBton;

  public View viewPhotoDeleteBton;

  public JournalEditFragment_ViewBinding(final JournalEditFragment target, View source) {
    // The base binding runs first, so its fields are set before the journal-specific views.
    super(target, source);

    this.target = target;

    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.module_journal_edit_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mPhotoRoot = Utils.findRequiredView(source, R.id.module_journal_edit_photo_root, "field 'mPhotoRoot'");
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.module_journal_edit_photo, "field 'mPhotoView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.module_journal_edit_name, "field 'mNameView'", TextView.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.module_journal_edit, "field 'mEditView'", ClearEditText.class);
    target.mCamImg = Utils.findRequiredViewAsType(source, R.id.module_cancel_save_control_cam_bton_img, "field 'mCamImg'", ImageView.class);
    // The description string names both the field and the click method, for the error raised when
    // the view is missing.
    target.mCamBton = Utils.findRequiredView(source, R.id.module_cancel_save_control_cam_bton, "field 'mCamBton' and method 'onCameraButtonClicked'");
    viewCamBton = target.mCamBton;
    viewCamBton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onCameraButtonClicked();
      }
    });
    // The delete button has no field on the fragment. It is kept here only so unbind can detach
    // its listener.
    viewPhotoDeleteBton = Utils.findRequiredView(source, R.id.module_journal_edit_photo_delete_bton, "method 'onDeleteButtonClicked'");
    viewPhotoDeleteBton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v) {
        target.onDeleteButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    JournalEditFragment target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mPhotoRoot = null;
    target.mPhotoView = null;
    target.mNameView = null;
    target.mEditView = null;
    target.mCamImg = null;
    target.mCamBton = null;

    // The listeners are removed so the views no longer hold the fragment through their click
    // callbacks.
    viewCamBton.setOnClickListener(null);
    viewCamBton = null;
    viewPhotoDeleteBton.setOnClickListener(null);
    viewPhotoDeleteBton = null;

    super.unbind();
  }
}
