package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;

/**
 * Binds the reminder editor's buttons and list, and sends taps on save, cancel, remind-at,
 * recurrence and delete to their handlers.
 */
public final class MedicationReminderEditFragment_ViewBinding implements Unbinder {

    private MedicationReminderEditFragment target;

    private View saveView;

    private View cancelView;

    public MedicationReminderEditFragment_ViewBinding(final MedicationReminderEditFragment target, View source) {
        this.target = target;

        target.mRemindAtButton = Utils.findRequiredViewAsType(source, R.id.module_medications_reminder_edit_frequency_remind_at_bton, "field 'mRemindAtButton' and method 'onRemindAtButtonClicked'", Button.class);
        target.mRRuleButton = Utils.findRequiredViewAsType(source, R.id.module_medications_reminder_edit_frequency_rrule_bton, "field 'mRRuleButton' and method 'onRRuleButtonClicked'", Button.class);
        target.mReminderDeleteButton = Utils.findRequiredViewAsType(source, R.id.module_medications_reminder_edit_delete_button, "field 'mReminderDeleteButton' and method 'onReminderDeleteButton'", Button.class);
        target.mMedicationsReminderList = Utils.findRequiredViewAsType(source, R.id.module_medications_reminder_edit_list, "field 'mMedicationsReminderList'", ListView.class);

        saveView = Utils.findRequiredView(source, R.id.module_cancel_save_control_save_bton, "method 'onSendButtonClicked'");
        saveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSendButtonClicked();
            }
        });
        cancelView = Utils.findRequiredView(source, R.id.module_cancel_save_control_cancel_bton, "method 'onCloseButtonClicked'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseButtonClicked();
            }
        });
        target.mRemindAtButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRemindAtButtonClicked();
            }
        });
        target.mRRuleButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRRuleButtonClicked();
            }
        });
        target.mReminderDeleteButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReminderDeleteButton();
            }
        });
    }

    @Override
    public void unbind() {
        MedicationReminderEditFragment target = this.target;
        saveView.setOnClickListener(null);
        cancelView.setOnClickListener(null);
        target.mRemindAtButton = null;
        target.mRRuleButton = null;
        target.mReminderDeleteButton = null;
        target.mMedicationsReminderList = null;
    }
}
