/*
 * Shows a Joda LocalTime as the button's label and lets the user change it through a
 * TimePickerDialog opened on each click. The time starts at the current time. The 12- or 24-hour
 * choice is read once from the system setting at construction and is used both for the label and
 * for the dialog. Every change, from code or from the dialog, goes through setLocalTime, so the
 * field and the label stay in step.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTimeFieldType;
import org.joda.time.LocalTime;

public class TimePickerView extends AppCompatButton {

    public LocalTime mLocalTime;
    public boolean mIs24HourFormat;
    public TimePickerDialog mTimePickerDialog;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        // Without an explicit style, the view falls back to the theme's spinnerButtonStyle
        // attribute.
        this(context, attrs, R.attr.spinnerButtonStyle);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LocalTime getLocalTime() {
        return mLocalTime;
    }

    public void setLocalTime(LocalTime localTime) {
        this.mLocalTime = localTime;

        if (mIs24HourFormat) {
            setText(DateUtils.get24Hr(localTime));
        } else {
            setText(DateUtils.get12Hr(localTime));
        }
    }

    private void init() {
        mIs24HourFormat = DateFormat.is24HourFormat(getContext());

        setLocalTime(LocalTime.now());

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The earlier dialog is dismissed first, so each view has at most one picker open,
                // even after quick repeated clicks.
                if (mTimePickerDialog != null) {
                    mTimePickerDialog.dismiss();
                    mTimePickerDialog = null;
                }
                mTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only the hour and minute change, and the seconds and millis from the
                        // starting time are kept. For example, 09:15:42 with 14:30 picked becomes
                        // 14:30:42.
                        setLocalTime(mLocalTime.withHourOfDay(hourOfDay)
                                .withMinuteOfHour(minute));
                    }
                },
                        mLocalTime.get(DateTimeFieldType.hourOfDay()),
                        mLocalTime.get(DateTimeFieldType.minuteOfHour()),
                        mIs24HourFormat);

                mTimePickerDialog.show();
            }
        });

    }

}
