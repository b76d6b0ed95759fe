/*
 * Binds a RefillReminderEditDialog to its layout. The constructor finds the date picker, time
 * picker, recurrence spinner and remarks field in the source view and stores them in the dialog's
 * fields. It then attaches click listeners to the done and cancel views, which call doneClicked
 * and cancelClicked. unbind nulls those fields and detaches both listeners, and it may run only
 * once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.TimePickerView;

public class RefillReminderEditDialog_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can clear the dialog's fields; a null value marks the bindings as already
   * cleared.
   */
  public RefillReminderEditDialog target;

  /**
   * Kept so that unbind can remove the done listener.
   */
  public View view7f0a09b2;

  public View view7f0a09af;

  public RefillReminderEditDialog_ViewBinding(RefillReminderEditDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has the wrong type; the description string names the
    // field in that error.
    target.mDatePicker = Utils.findRequiredViewAsType(source, R.id.dialog_refill_reminder_date, "field 'mDatePicker'", DatePickerView.class);
    target.mTimePicker = Utils.findRequiredViewAsType(source, R.id.dialog_refill_reminder_time, "field 'mTimePicker'", TimePickerView.class);
    target.mRecurrenceSpinner = Utils.findRequiredViewAsType(source, R.id.refill_reminder_and_then_every_spinner, "field 'mRecurrenceSpinner'", HighlightSelectedSpinner.class);
    target.mRemarksView = Utils.findRequiredViewAsType(source, R.id.refill_reminder_remarks, "field 'mRemarksView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.refill_reminder_done, "method 'doneClicked'");
    view7f0a09b2 = view;
    // The debouncing listener ignores a click that comes right after another, so a double tap
    // calls doneClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.doneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.refill_reminder_cancel, "method 'cancelClicked'");
    view7f0a09af = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.cancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RefillReminderEditDialog target = this.target;
    // A second unbind throws here instead of working on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDatePicker = null;
    target.mTimePicker = null;
    target.mRecurrenceSpinner = null;
    target.mRemarksView = null;

    view7f0a09b2.setOnClickListener(null);
    view7f0a09b2 = null;
    view7f0a09af.setOnClickListener(null);
    view7f0a09af = null;
  }
}
