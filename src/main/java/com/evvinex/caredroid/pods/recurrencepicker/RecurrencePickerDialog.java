package com.evvinex.caredroid.pods.recurrencepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.text.DateFormatSymbols;
import java.util.Map;
import java.util.TimeZone;

/**
 * Lets the user pick how an event repeats: frequency, interval, week days, monthly mode and end.
 * The rule comes from the "bundle_event_rrule" argument (with "bundle_event_start_time" and
 * "bundle_event_time_zone" for the defaults) and the result goes to the OnRecurrenceSetListener,
 * null meaning "does not repeat".
 *
 * View options (setViewOption) are keyed by the enum constant names END_SPINNER (visibility of
 * the end choice), TOGGLE_BTN_DEFAULT (repeat switch initially on), TOGGLE_BTN_VISIBILITY,
 * RECURRENCE_LIST (string array of frequencies; its last four are daily, weekly, monthly, yearly,
 * any earlier entry means no repeat) and CZ_MONTHLY_GROUP (monthly mode choice shown).
 */
public class RecurrencePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String BUNDLE_START_TIME_MILLIS = "bundle_event_start_time";
    public static final String BUNDLE_TIME_ZONE = "bundle_event_time_zone";
    public static final String BUNDLE_RRULE = "bundle_event_rrule";

    private static final String KEY_STATE_RRULE = "state_rrule";
    private static final String KEY_STATE_REPEAT = "state_repeat";

    private static final int[] FREQUENCIES = {EventRecurrence.DAILY, EventRecurrence.WEEKLY, EventRecurrence.MONTHLY, EventRecurrence.YEARLY};

    private static final int END_NEVER = 0;
    private static final int END_BY_DATE = 1;
    private static final int END_BY_COUNT = 2;

    public interface OnRecurrenceSetListener {
        void onRecurrenceSet(String rrule);
    }

    private OnRecurrenceSetListener mRecurrenceSetListener;
    private Map<?, ?> mViewOptions;

    private final Time mStartTime = new Time();
    private int mFrequencyCount;
    private boolean mMonthlyLastWeekday;

    private Switch mRepeatSwitch;
    private Spinner mFreqSpinner;
    private EditText mInterval;
    private LinearLayout mWeekGroup;
    private final ToggleButton[] mWeekButtons = new ToggleButton[7];
    private RadioGroup mMonthGroup;
    private RadioButton mMonthByWeekday;
    private Spinner mEndSpinner;
    private EditText mEndCount;
    private DatePicker mEndDate;

    public RecurrencePickerDialog() {
    }

    public static RecurrencePickerDialog newInstance(OnRecurrenceSetListener listener, Bundle args) {
        final RecurrencePickerDialog dialog = new RecurrencePickerDialog();
        dialog.setArguments(args);
        dialog.setOnRecurrenceSetListener(listener);
        return dialog;
    }

    public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener) {
        mRecurrenceSetListener = listener;
    }

    public void setViewOption(Map<?, ?> viewOptions) {
        mViewOptions = viewOptions;
    }

    /** Whether this picker can show the rule as it is, so that nothing of it is lost on edit. */
    public static boolean canHandleRecurrenceRule(EventRecurrence er) {
        switch (er.freq) {
            case EventRecurrence.DAILY:
            case EventRecurrence.MONTHLY:
            case EventRecurrence.YEARLY:
            case EventRecurrence.WEEKLY:
                break;
            default:
                return false;
        }
        if (er.count > 0 && !TextUtils.isEmpty(er.until)) {
            return false;
        }
        if (er.bysecondCount + er.byminuteCount + er.byhourCount + er.byyeardayCount + er.byweeknoCount
                + er.bysetposCount + er.bymonthCount > 0) {
            return false;
        }
        if (er.freq == EventRecurrence.MONTHLY) {
            if (er.bydayCount > 0 && er.bymonthdayCount > 0) {
                return false;
            }
            if (er.bydayCount > 1 || er.bymonthdayCount > 1) {
                return false;
            }
            if (er.bydayCount == 1 && (er.bydayNum == null || er.bydayNum[0] == 0)) {
                return false;
            }
        } else if (er.freq == EventRecurrence.WEEKLY) {
            for (int i = 0; i < er.bydayCount; i++) {
                if (er.bydayNum != null && er.bydayNum[i] != 0) {
                    return false;
                }
            }
        } else if (er.bydayCount > 0 || er.bymonthdayCount > 0) {
            return false;
        }
        return true;
    }

    private Object option(String name) {
        if (mViewOptions == null) {
            return null;
        }
        for (Map.Entry<?, ?> entry : mViewOptions.entrySet()) {
            if (entry.getKey() != null && name.equals(entry.getKey().toString())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private int intOption(String name, int fallback) {
        final Object value = option(name);
        return value instanceof Integer ? (Integer) value : fallback;
    }

    private boolean booleanOption(String name, boolean fallback) {
        final Object value = option(name);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        final Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;

        final String tz = args.getString(BUNDLE_TIME_ZONE);
        mStartTime.timezone = TextUtils.isEmpty(tz) ? TimeZone.getDefault().getID() : tz;
        final long startMillis = args.getLong(BUNDLE_START_TIME_MILLIS, 0L);
        if (startMillis > 0) {
            mStartTime.set(startMillis);
        } else {
            mStartTime.setToNow();
        }
        mStartTime.normalize(false);

        final String rule = savedInstanceState != null ? savedInstanceState.getString(KEY_STATE_RRULE) : args.getString(BUNDLE_RRULE);
        EventRecurrence recurrence = null;
        if (!TextUtils.isEmpty(rule)) {
            try {
                recurrence = EventRecurrence.obtain(rule);
                if (!canHandleRecurrenceRule(recurrence)) {
                    recurrence = null;
                }
            } catch (EventRecurrence.InvalidFormatException e) {
                recurrence = null;
            }
        }

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        mRepeatSwitch = new Switch(context);
        mRepeatSwitch.setText(R.string.pods_recurrence_interval);
        mRepeatSwitch.setVisibility(intOption("TOGGLE_BTN_VISIBILITY", View.VISIBLE));
        root.addView(mRepeatSwitch);

        final int listRes = intOption("RECURRENCE_LIST", R.array.pods_recurrence_freq);
        final String[] frequencies = context.getResources().getStringArray(listRes);
        mFrequencyCount = frequencies.length;
        mFreqSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        mFreqSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, frequencies));
        root.addView(mFreqSpinner);

        final LinearLayout intervalRow = new LinearLayout(context);
        final TextView intervalLabel = new TextView(context);
        intervalLabel.setText(R.string.pods_recurrence_interval);
        intervalRow.addView(intervalLabel);
        mInterval = new EditText(context);
        mInterval.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInterval.setEms(3);
        intervalRow.addView(mInterval);
        root.addView(intervalRow);

        mWeekGroup = new LinearLayout(context);
        final String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        for (int day = 0; day < 7; day++) {
            final ToggleButton button = new ToggleButton(context);
            final String name = dayNames[day + 1];
            button.setText(name);
            button.setTextOn(name);
            button.setTextOff(name);
            mWeekButtons[day] = button;
            mWeekGroup.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(mWeekGroup);

        mMonthGroup = new RadioGroup(context);
        final RadioButton byDate = new RadioButton(context);
        byDate.setId(View.generateViewId());
        byDate.setText(R.string.pods_recurrence_monthly_by_date);
        mMonthGroup.addView(byDate);
        mMonthByWeekday = new RadioButton(context);
        mMonthByWeekday.setId(View.generateViewId());
        mMonthByWeekday.setText(R.string.pods_recurrence_monthly_by_weekday);
        mMonthGroup.addView(mMonthByWeekday);
        mMonthGroup.check(byDate.getId());
        root.addView(mMonthGroup);

        mEndSpinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        mEndSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                context.getResources().getStringArray(R.array.pods_recurrence_end)));
        root.addView(mEndSpinner);
        mEndCount = new EditText(context);
        mEndCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(mEndCount);
        mEndDate = new DatePicker(context);
        root.addView(mEndDate);

        // Initial state, from the rule or from the start time.
        boolean repeat = savedInstanceState != null ? savedInstanceState.getBoolean(KEY_STATE_REPEAT)
                : recurrence != null || booleanOption("TOGGLE_BTN_DEFAULT", false);
        final int freq = recurrence != null ? recurrence.freq : EventRecurrence.WEEKLY;
        mRepeatSwitch.setChecked(repeat);
        mFreqSpinner.setSelection(repeat ? positionOfFreq(freq) : 0);
        mInterval.setText(String.valueOf(recurrence != null && recurrence.interval > 1 ? recurrence.interval : 1));
        if (recurrence != null && recurrence.freq == EventRecurrence.WEEKLY && recurrence.bydayCount > 0) {
            for (int i = 0; i < recurrence.bydayCount; i++) {
                mWeekButtons[EventRecurrence.day2TimeDay(recurrence.byday[i])].setChecked(true);
            }
        } else {
            mWeekButtons[mStartTime.weekDay].setChecked(true);
        }
        if (recurrence != null && recurrence.repeatsMonthlyOnDayCount()) {
            mMonthGroup.check(mMonthByWeekday.getId());
            mMonthlyLastWeekday = recurrence.bydayNum != null && recurrence.bydayNum[0] == -1;
        }
        if (recurrence != null && recurrence.count > 0) {
            mEndSpinner.setSelection(END_BY_COUNT);
            mEndCount.setText(String.valueOf(recurrence.count));
        } else if (recurrence != null && !TextUtils.isEmpty(recurrence.until)) {
            mEndSpinner.setSelection(END_BY_DATE);
            final Time until = new Time();
            until.parse(recurrence.until);
            mEndDate.updateDate(until.year, until.month, until.monthDay);
        } else {
            mEndCount.setText("5");
            mEndDate.updateDate(mStartTime.year, mStartTime.month, mStartTime.monthDay);
        }

        mRepeatSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked && frequencyAt(mFreqSpinner.getSelectedItemPosition()) == 0) {
                mFreqSpinner.setSelection(positionOfFreq(EventRecurrence.WEEKLY));
            }
            updateVisibility();
        });
        final AdapterView.OnItemSelectedListener refresh = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        mFreqSpinner.setOnItemSelectedListener(refresh);
        mEndSpinner.setOnItemSelectedListener(refresh);
        updateVisibility();

        final ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        return new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton(R.string.pods_done, this)
                .setNegativeButton(R.string.pods_cancel, null)
                .create();
    }

    /** The spinner position showing the frequency: the last four entries are daily..yearly. */
    private int positionOfFreq(int freq) {
        for (int i = 0; i < FREQUENCIES.length; i++) {
            if (FREQUENCIES[i] == freq) {
                return Math.max(0, mFrequencyCount - FREQUENCIES.length + i);
            }
        }
        return 0;
    }

    /** The frequency at a spinner position, 0 for an entry meaning no repeat. */
    private int frequencyAt(int position) {
        final int index = position - (mFrequencyCount - FREQUENCIES.length);
        return index >= 0 && index < FREQUENCIES.length ? FREQUENCIES[index] : 0;
    }

    private boolean isRepeating() {
        // A hidden switch leaves the choice to the frequency list alone.
        final boolean switchOn = mRepeatSwitch.getVisibility() != View.VISIBLE || mRepeatSwitch.isChecked();
        return switchOn && frequencyAt(mFreqSpinner.getSelectedItemPosition()) != 0;
    }

    private void updateVisibility() {
        final boolean repeat = isRepeating();
        final int freq = frequencyAt(mFreqSpinner.getSelectedItemPosition());
        mInterval.setEnabled(repeat);
        mWeekGroup.setVisibility(repeat && freq == EventRecurrence.WEEKLY ? View.VISIBLE : View.GONE);
        final boolean monthGroup = booleanOption("CZ_MONTHLY_GROUP", true);
        mMonthGroup.setVisibility(repeat && monthGroup && freq == EventRecurrence.MONTHLY ? View.VISIBLE : View.GONE);
        final int endVisibility = intOption("END_SPINNER", View.VISIBLE);
        mEndSpinner.setVisibility(repeat ? endVisibility : View.GONE);
        final boolean endShown = repeat && endVisibility == View.VISIBLE;
        mEndCount.setVisibility(endShown && mEndSpinner.getSelectedItemPosition() == END_BY_COUNT ? View.VISIBLE : View.GONE);
        mEndDate.setVisibility(endShown && mEndSpinner.getSelectedItemPosition() == END_BY_DATE ? View.VISIBLE : View.GONE);
    }

    /** The rule the controls show, or null for no repeat. */
    private String buildRule() {
        if (!isRepeating()) {
            return null;
        }
        final EventRecurrence er = new EventRecurrence();
        er.freq = frequencyAt(mFreqSpinner.getSelectedItemPosition());
        int interval = 1;
        try {
            interval = Integer.parseInt(mInterval.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or bad interval means every period.
        }
        if (interval > 1) {
            er.interval = interval;
        }
        if (er.freq == EventRecurrence.WEEKLY) {
            int count = 0;
            for (ToggleButton button : mWeekButtons) {
                if (button.isChecked()) {
                    count++;
                }
            }
            if (count == 0) {
                mWeekButtons[mStartTime.weekDay].setChecked(true);
                count = 1;
            }
            er.byday = new int[count];
            er.bydayNum = new int[count];
            int index = 0;
            for (int day = 0; day < 7; day++) {
                if (mWeekButtons[day].isChecked()) {
                    er.byday[index++] = EventRecurrence.timeDay2Day(day);
                }
            }
            er.bydayCount = count;
        } else if (er.freq == EventRecurrence.MONTHLY) {
            if (mMonthGroup.getVisibility() == View.VISIBLE && mMonthByWeekday.isChecked()) {
                // The start date's weekday and its rank in the month, the fifth one (or a fourth one
                // from a rule already set to the last) being the last.
                int rank = (mStartTime.monthDay + 6) / 7;
                if (rank == 5 || (rank == 4 && mMonthlyLastWeekday)) {
                    rank = -1;
                }
                er.byday = new int[]{EventRecurrence.timeDay2Day(mStartTime.weekDay)};
                er.bydayNum = new int[]{rank};
                er.bydayCount = 1;
            } else {
                er.bymonthday = new int[]{mStartTime.monthDay};
                er.bymonthdayCount = 1;
            }
        }
        if (mEndSpinner.getVisibility() == View.VISIBLE) {
            if (mEndSpinner.getSelectedItemPosition() == END_BY_COUNT) {
                try {
                    er.count = Math.max(1, Integer.parseInt(mEndCount.getText().toString()));
                } catch (NumberFormatException e) {
                    er.count = 1;
                }
            } else if (mEndSpinner.getSelectedItemPosition() == END_BY_DATE) {
                final Time until = new Time(Time.TIMEZONE_UTC);
                until.set(59, 59, 23, mEndDate.getDayOfMonth(), mEndDate.getMonth(), mEndDate.getYear());
                er.until = until.format2445();
            }
        }
        return er.toString();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFreqSpinner != null) {
            outState.putString(KEY_STATE_RRULE, buildRule());
            outState.putBoolean(KEY_STATE_REPEAT, isRepeating());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && mRecurrenceSetListener != null) {
            mRecurrenceSetListener.onRecurrenceSet(buildRule());
        }
    }
}
