/*
 * Wires and clears the widget fields of JournalViewerFragment.ViewHolder for ButterKnife. The
 * constructor finds each widget inside the given row view and assigns it to the holder, and unbind
 * later nulls those same fields. The binding keeps the holder in target until unbind runs, and
 * unbind may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class JournalViewerFragment$ViewHolder_ViewBinding implements Unbinder {
  public JournalViewerFragment.ViewHolder target;

  public JournalViewerFragment$ViewHolder_ViewBinding(JournalViewerFragment.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view has the wrong type,
    // and the quoted field name appears in that error.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.list_item_comment_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.list_item_comment_name, "field 'mNameView'", TextView.class);
    target.mBodyView = Utils.findRequiredViewAsType(source, R.id.list_item_comment_body, "field 'mBodyView'", TextView.class);
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.view_date_clock_date, "field 'mDateView'", TextView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.view_date_clock_time, "field 'mTimeView'", TextView.class);
    target.mStatusView = Utils.findRequiredView(source, R.id.list_item_comment_status, "field 'mStatusView'");
    target.mStatusMessageView = Utils.findRequiredViewAsType(source, R.id.list_item_comment_status_message, "field 'mStatusMessageView'", TextView.class);
  }

  @Override
  public void unbind() {
    JournalViewerFragment.ViewHolder target = this.target;
    // A second call finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mNameView = null;
    target.mBodyView = null;
    target.mDateView = null;
    target.mTimeView = null;
    target.mStatusView = null;
    target.mStatusMessageView = null;
  }
}
