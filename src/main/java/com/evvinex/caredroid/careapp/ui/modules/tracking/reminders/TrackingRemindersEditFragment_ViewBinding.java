package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class TrackingRemindersEditFragment_ViewBinding implements Unbinder {
  public TrackingRemindersEditFragment target;

  public TrackingRemindersEditFragment_ViewBinding(final TrackingRemindersEditFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.fragment_module_tracking_reminders_edit_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    TrackingRemindersEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
