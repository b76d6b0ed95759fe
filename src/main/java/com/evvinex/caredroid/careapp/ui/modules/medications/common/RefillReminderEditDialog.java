/*
 * Lets the user pick the date, time, repeat interval and remarks of a refill reminder and hands
 * them back through ReminderSetListener. newInstance packs the starting values into the arguments.
 * onCreateView fills the two recurrence maps first, then sets the pickers, the spinner and the
 * remarks from those arguments. The spinner shows localized interval labels, and the maps
 * translate between those labels and RRULE strings. doneClicked turns the selected label back into
 * a rule and passes everything to the listener, which must be set separately through setListener.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.ui.view.TimePickerView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.HashMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Dialog to update refill reminder for medications.
 */
public class RefillReminderEditDialog extends BaseDialogFragment {

    public static final String TAG = RefillReminderEditDialog.class.getCanonicalName();

    public static final String KEY_LOCAL_DATE = Authorities.createKeyConst(TAG, "localDate");
    public static final String KEY_LOCAL_TIME = Authorities.createKeyConst(TAG, "localTime");
    public static final String KEY_RRULE = Authorities.createKeyConst(TAG, "rrule");
    public static final String KEY_REMARKS = Authorities.createKeyConst(TAG, "remarks");

    public static final String DEFAULT_RRULE = "FREQ=DAILY;INTERVAL=30";
    public static final String FREQ_DAILY_INTERVAL_14 = "FREQ=DAILY;INTERVAL=14";
    public static final String FREQ_DAILY_INTERVAL_15 = "FREQ=DAILY;INTERVAL=15";
    public static final String FREQ_DAILY_INTERVAL_28 = "FREQ=DAILY;INTERVAL=28";
    public static final String FREQ_DAILY_INTERVAL_30 = "FREQ=DAILY;INTERVAL=30";
    public static final String FREQ_DAILY_INTERVAL_60 = "FREQ=DAILY;INTERVAL=60";
    public static final String FREQ_DAILY_INTERVAL_90 = "FREQ=DAILY;INTERVAL=90";

    /**
     * Rule passed in the arguments. doneClicked returns it unchanged when the spinner has no
     * selection.
     */
    public String mRrule;
    /**
     * Keyed by localized label text, so the keys must match the spinner item text exactly. The
     * none label maps to an empty rule.
     */
    public HashMap<String, String> mDisplayStringToRruleMap = new HashMap<>();
    /**
     * Has no entry for the empty rule; onCreateView handles that case by selecting the none label
     * directly.
     */
    public HashMap<String, Integer> mRruleToDisplayStringResMap = new HashMap<>();
    /**
     * May be null, in which case Done only closes the dialog.
     */
    public ReminderSetListener mListener;

    @BindView(R.id.dialog_refill_reminder_date)
    public DatePickerView mDatePicker;
    @BindView(R.id.refill_reminder_and_then_every_spinner)
    public HighlightSelectedSpinner mRecurrenceSpinner;
    @BindView(R.id.dialog_refill_reminder_time)
    public TimePickerView mTimePicker;
    @BindView(R.id.refill_reminder_remarks)
    public EditText mRemarksView;

    /**
     * put replaces existing keys, so calling this on every onCreateView does not create duplicate
     * entries.
     */
    private void initRruleHashMaps() {

        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_none), "");
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_14_days), FREQ_DAILY_INTERVAL_14);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_15_days), FREQ_DAILY_INTERVAL_15);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_28_days), FREQ_DAILY_INTERVAL_28);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_30_days), FREQ_DAILY_INTERVAL_30);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_60_days), FREQ_DAILY_INTERVAL_60);
        mDisplayStringToRruleMap.put(getString(R.string.refill_reminder_90_days), FREQ_DAILY_INTERVAL_90);

        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_14, R.string.refill_reminder_14_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_15, R.string.refill_reminder_15_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_28, R.string.refill_reminder_28_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_30, R.string.refill_reminder_30_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_60, R.string.refill_reminder_60_days);
        mRruleToDisplayStringResMap.put(FREQ_DAILY_INTERVAL_90, R.string.refill_reminder_90_days);
    }

    public static RefillReminderEditDialog newInstance(final LocalDate date,
                                                       final LocalTime time,
                                                       final String rRule,
                                                       final String remarks) {
        final RefillReminderEditDialog dialog = new RefillReminderEditDialog();
        final Bundle args = new Bundle();
        // LocalDate and LocalTime are Serializable, so they go into the Bundle as they are and are
        // cast back in onCreateView.
        args.putSerializable(KEY_LOCAL_DATE, date);
        args.putSerializable(KEY_LOCAL_TIME, time);
        args.putString(KEY_RRULE, rRule);
        args.putString(KEY_REMARKS, remarks);
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressWarnings("unused")
    @OnClick
    public void cancelClicked() {
        dismiss();
    }

    @SuppressWarnings("unused")
    @OnClick
    public void doneClicked() {
        // The keyboard is closed after a 300 ms delay. All values are read from the views before
        // dismiss is called.
        ViewUtils.closeKeyboardWithDelay(getActivity(), 300);
        if (mListener != null) {
            String rrule = mRrule;
            // A selected label is mapped back to its rule. Choosing the none label yields an empty
            // rule, which RefillReminderEdit treats as having no recurrence.
            if (!TextUtils.isEmpty(mRecurrenceSpinner.getSelectedItem())) {
                rrule = mDisplayStringToRruleMap.get(mRecurrenceSpinner.getSelectedItem());
            }
            mListener.onDoneClicked(mDatePicker.getLocalDate(), mTimePicker.getLocalTime(), rrule, mRemarksView.getText().toString());
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The no-title feature is requested here, before any content view is set, because
        // Window.requestFeature must be called before that point.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Hide the dialog title

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bound view fields are used only after the base class has created the view.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        //populate rrule hashmaps:
        initRruleHashMaps();

        //Set fields with arguments:
        mDatePicker.setDate((LocalDate)getArguments().getSerializable(KEY_LOCAL_DATE));
        mTimePicker.setLocalTime((LocalTime)getArguments().getSerializable(KEY_LOCAL_TIME));
        mRrule = getArguments().getString(KEY_RRULE);
        // Missing remarks default to an empty field.
        mRemarksView.setText(getArguments().getString(KEY_REMARKS, ""));
        // A known rule selects its interval label, and any other non-empty rule is parsed and
        // shown as its formatted repeat text. An empty or missing rule selects the none label.
        // Example: FREQ=DAILY;INTERVAL=30 selects the 30-days label.
        if (!TextUtils.isEmpty(mRrule)) {
            if (mRruleToDisplayStringResMap.containsKey(mRrule)) {
                mRecurrenceSpinner.setSelection(getString(mRruleToDisplayStringResMap.get(mRrule)));
            }
            else {
                EventRecurrence eventRecurrence = new EventRecurrence();
                eventRecurrence.parse(mRrule);
                mRecurrenceSpinner.setSelection(EventRecurrenceFormatter.getRepeatString(getActivity(), getResources(),
                        eventRecurrence, false));
            }
        }
        else {
            mRecurrenceSpinner.setSelection(getString(R.string.refill_reminder_none));
        }

        return view;
    }

    public void setListener(ReminderSetListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_refill_reminder_edit;
    }

    @FunctionalInterface
    public interface ReminderSetListener {
        /**
         * rRule is the rule for the label chosen in the spinner, or the rule passed in when
         * nothing was selected.
         */
        void onDoneClicked(final LocalDate date, final LocalTime time, final String rRule, final String remarks);
    }
}
