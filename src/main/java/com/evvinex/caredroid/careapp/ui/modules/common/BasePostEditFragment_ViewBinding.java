/*
 * Binds BasePostEditFragment's avatar, name, send button, subject, body and photo-container views
 * from a source view into the fragment's fields, after the parent binding has bound its own views.
 * Clicks on the send button go to onSendClickAsked through a debouncing listener. unbind reverses
 * these steps: it clears the fields and the click listener, then lets the parent unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class BasePostEditFragment_ViewBinding extends BaseEditFragment_ViewBinding {
  public BasePostEditFragment target;

  /**
   * Keeps the send button so unbind can detach its click listener, because the target's mSendView
   * field is nulled before that step.
   */
  public View view7f0a03f8;

  public BasePostEditFragment_ViewBinding(final BasePostEditFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_name, "field 'mNameView'", TextView.class);
    // findRequiredView fails when the id is missing from the layout, and the description string
    // names the field and method in that error; castView then checks that the same view is an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.module_base_post_edit_send, "field 'mSendView' and method 'onSendClickAsked'");
    target.mSendView = Utils.castView(view, R.id.module_base_post_edit_send, "field 'mSendView'", ImageView.class);
    view7f0a03f8 = view;
    // DebouncingOnClickListener drops clicks that follow too closely on a previous one, so a burst
    // of taps does not run onSendClickAsked repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClickAsked();
      }
    });
    target.mPostSubjectTxtView = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_subject, "field 'mPostSubjectTxtView'", ClearEditText.class);
    target.mPostBodyTxtView = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_body, "field 'mPostBodyTxtView'", ClearEditText.class);
    target.mPhotosContainer = Utils.findRequiredViewAsType(source, R.id.module_base_post_edit_selected_photo_container, "field 'mPhotosContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BasePostEditFragment target = this.target;
    // The first unbind nulls target, so a second call throws here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mNameView = null;
    target.mSendView = null;
    target.mPostSubjectTxtView = null;
    target.mPostBodyTxtView = null;
    target.mPhotosContainer = null;

    view7f0a03f8.setOnClickListener(null);
    view7f0a03f8 = null;

    // The parent unbinds last, after this class has dropped its own references.
    super.unbind();
  }
}
