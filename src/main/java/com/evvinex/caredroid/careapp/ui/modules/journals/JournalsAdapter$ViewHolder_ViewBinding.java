/*
 * Attaches the journal row holder's view fields to the views in a row, looked up by resource id,
 * and detaches them again. The constructor fills every field from the row, and unbind clears them
 * all. The binding keeps its target only between these two calls.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class JournalsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind runs; null afterwards marks the binding as already cleared.
   */
  public JournalsAdapter.ViewHolder target;

  @UiThread
  public JournalsAdapter$ViewHolder_ViewBinding(JournalsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Butter Knife's required lookup fails with an exception naming the quoted field if the id is
    // absent or the view is of another class, so a layout lacking any of these ids fails when the
    // row is bound.
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.view_date_clock_date, "field 'mDateView'", TextView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.view_date_clock_time, "field 'mTimeView'", TextView.class);
    target.mPhotoParentView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_photo_container, "field 'mPhotoParentView'", ViewGroup.class);
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_photo, "field 'mPhotoView'", ImageView.class);
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mAuthorView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_name, "field 'mAuthorView'", TextView.class);
    target.mBodyView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_body_txt, "field 'mBodyView'", TextView.class);
    target.mCommentButton = Utils.findRequiredViewAsType(source, R.id.list_item_journal_comment_bton, "field 'mCommentButton'", Button.class);
    target.mStatusMessageView = Utils.findRequiredViewAsType(source, R.id.list_item_journal_status_message, "field 'mStatusMessageView'", TextView.class);
    // Looked up without a class check because the holder declares this field as a plain View.
    target.mStatusView = Utils.findRequiredView(source, R.id.list_item_journal_status, "field 'mStatusView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    JournalsAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row's views.
    target.mDateView = null;
    target.mTimeView = null;
    target.mPhotoParentView = null;
    target.mPhotoView = null;
    target.mAvatarView = null;
    target.mAuthorView = null;
    target.mBodyView = null;
    target.mCommentButton = null;
    target.mStatusMessageView = null;
    target.mStatusView = null;
  }
}
