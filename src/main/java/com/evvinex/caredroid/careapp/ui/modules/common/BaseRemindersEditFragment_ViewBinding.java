/*
 * Wires the fragment's root, container and add-reminder text from the inflated layout, failing if
 * any required view is missing, and routes clicks on the add text to onAddReminderClicked. unbind
 * clears those fields and the click listener, and it can run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseRemindersEditFragment_ViewBinding implements Unbinder {
  public BaseRemindersEditFragment target;

  public View addReminderView;

  public BaseRemindersEditFragment_ViewBinding(final BaseRemindersEditFragment target, View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.module_reminders_edit_root, "field 'mRootView'", LinearLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.module_reminders_edit_container, "field 'mContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.list_item_reminder_edit_add_text, "field 'mAddView' and method 'onAddReminderClicked'");
    target.mAddView = Utils.castView(view, R.id.list_item_reminder_edit_add_text, "field 'mAddView'", TextView.class);
    addReminderView = view;
    // The debouncing listener filters rapid repeated clicks, so one tap adds one reminder.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddReminderClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BaseRemindersEditFragment target = this.target;
    // The first unbind clears target, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mContainer = null;
    target.mAddView = null;

    addReminderView.setOnClickListener(null);
    addReminderView = null;
  }
}
