/*
 * Connects the fragment's four view fields to the inflated layout and routes clicks to its
 * handlers, and unbind clears both again. The constructor fails through Utils when a required view
 * is missing or has the wrong type.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class MedicationRefillRemindersEditFragment_ViewBinding implements Unbinder {
    public MedicationRefillRemindersEditFragment target;

    /**
     * Views that carry click listeners are kept so unbind can detach them. The reminder text view
     * has no listener and is not kept.
     */
    public View view7f0a09b8;

    public View view7f0a09b4;

    public View view7f0a09b1;

    public MedicationRefillRemindersEditFragment_ViewBinding(final MedicationRefillRemindersEditFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.refill_reminders_edit_button, "field 'mRefillReminderAddButton' and method 'refillReminderAddButtonClicked'");
        target.mRefillReminderAddButton = Utils.castView(view, R.id.refill_reminders_edit_button, "field 'mRefillReminderAddButton'", TextView.class);
        view7f0a09b8 = view;
        // The debouncing listener drops rapid repeat clicks before calling the handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.refillReminderAddButtonClicked();
            }
        });
        // The text container starts the same edit flow as the add button.
        view = Utils.findRequiredView(source, R.id.refill_reminder_edit_text_container, "field 'mRefillReminderTextContainer' and method 'refillReminderAddButtonClicked'");
        target.mRefillReminderTextContainer = Utils.castView(view, R.id.refill_reminder_edit_text_container, "field 'mRefillReminderTextContainer'", RelativeLayout.class);
        view7f0a09b4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.refillReminderAddButtonClicked();
            }
        });
        target.mRefillReminderText = Utils.findRequiredViewAsType(source, R.id.refill_reminder_edit_text, "field 'mRefillReminderText'", SpannableTextView.class);
        view = Utils.findRequiredView(source, R.id.refill_reminder_delete_icon, "field 'mRefillReminderDeleteIcon' and method 'deleteRefillReminderClicked'");
        target.mRefillReminderDeleteIcon = Utils.castView(view, R.id.refill_reminder_delete_icon, "field 'mRefillReminderDeleteIcon'", ImageView.class);
        view7f0a09b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteRefillReminderClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MedicationRefillRemindersEditFragment target = this.target;
        // A second unbind call fails, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefillReminderAddButton = null;
        target.mRefillReminderTextContainer = null;
        target.mRefillReminderText = null;
        target.mRefillReminderDeleteIcon = null;

        // Removing the listeners stops these views from reaching the fragment through their click
        // callbacks.
        view7f0a09b8.setOnClickListener(null);
        view7f0a09b8 = null;
        view7f0a09b4.setOnClickListener(null);
        view7f0a09b4 = null;
        view7f0a09b1.setOnClickListener(null);
        view7f0a09b1 = null;
    }
}
