package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;

public class CalendarEditFragment_ViewBinding extends BaseEditFragment_ViewBinding {
  public CalendarEditFragment target;

  public View helperView;

  public View cantRemindView;

  public CalendarEditFragment_ViewBinding(final CalendarEditFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_title, "field 'mTitle'", ClearEditText.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_address, "field 'mLocation'", AddressEditText.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_description, "field 'mDescription'", ClearEditText.class);
    target.mStartDateBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_start_date, "field 'mStartDateBton'", Button.class);
    target.mStartTimeBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_start_time, "field 'mStartTimeBton'", Button.class);
    target.mEndDateBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_end_date, "field 'mEndDateBton'", Button.class);
    target.mEndTimeBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_end_time, "field 'mEndTimeBton'", Button.class);
    target.mRruleBton = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_bton_rrule, "field 'mRruleBton'", Button.class);
    target.mFromRow = Utils.findRequiredView(source, R.id.module_calendar_edit_row_from, "field 'mFromRow'");
    target.mToRow = Utils.findRequiredView(source, R.id.module_calendar_edit_row_to, "field 'mToRow'");
    target.mRruleNotAllowed = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_rrule_bton_impossible, "field 'mRruleNotAllowed'", SpannableTextView.class);
    target.mBelovedsRoot = Utils.findRequiredView(source, R.id.module_calendar_edit_row_beloveds, "field 'mBelovedsRoot'");
    target.mBelovedsSelector = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_beloveds, "field 'mBelovedsSelector'", SpinnerPatch.class);
    view = Utils.findRequiredView(source, R.id.module_calendar_edit_button_helper, "field 'mAssignViewBeloved' and method 'onHelperDialogButtonClicked'");
    target.mAssignViewBeloved = view;
    helperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHelperDialogButtonClicked();
      }
    });
    target.mAssignViewText = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_button_helper_no_one_selected, "field 'mAssignViewText'", TextView.class);
    target.mWillAlertAssignText = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_will_alert_assign, "field 'mWillAlertAssignText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_calendar_edit_cant_remind_button, "field 'mCantRemindBton' and method 'onCantRemindButtonClicked'");
    target.mCantRemindBton = Utils.castView(view, R.id.module_calendar_edit_cant_remind_button, "field 'mCantRemindBton'", Button.class);
    cantRemindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCantRemindButtonClicked(clicked);
      }
    });
    target.mAlertSpinner1 = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_alerts_spinner_1, "field 'mAlertSpinner1'", SpinnerPatch.class);
    target.mAlertSpinner2 = Utils.findRequiredViewAsType(source, R.id.module_calendar_edit_alerts_spinner_2, "field 'mAlertSpinner2'", SpinnerPatch.class);
  }

  @Override
  public void unbind() {
    CalendarEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mLocation = null;
    target.mDescription = null;
    target.mStartDateBton = null;
    target.mStartTimeBton = null;
    target.mEndDateBton = null;
    target.mEndTimeBton = null;
    target.mRruleBton = null;
    target.mFromRow = null;
    target.mToRow = null;
    target.mRruleNotAllowed = null;
    target.mBelovedsRoot = null;
    target.mBelovedsSelector = null;
    target.mAssignViewBeloved = null;
    target.mAssignViewText = null;
    target.mWillAlertAssignText = null;
    target.mCantRemindBton = null;
    target.mAlertSpinner1 = null;
    target.mAlertSpinner2 = null;

    helperView.setOnClickListener(null);
    helperView = null;
    cantRemindView.setOnClickListener(null);
    cantRemindView = null;

    super.unbind();
  }
}
