package com.evvinex.caredroid.pods.datetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvinex.caredroid.careapp.R;

/**
 * A time picker in a dialog fragment; the picked hour (0-23) and minute go to the
 * OnTimeSetListener.
 */
public class TimePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mCallback;
    private RadialPickerLayout mTimePicker;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        final TimePickerDialog dialog = new TimePickerDialog();
        final Bundle args = new Bundle();
        args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
        dialog.setArguments(args);
        dialog.mCallback = callback;
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle state = savedInstanceState != null ? savedInstanceState : requireArguments();
        mTimePicker = new RadialPickerLayout(requireContext());
        mTimePicker.initialize(state.getInt(KEY_HOUR_OF_DAY), state.getInt(KEY_MINUTE), requireArguments().getBoolean(KEY_IS_24_HOUR_VIEW));
        return new AlertDialog.Builder(requireContext())
                .setView(mTimePicker)
                .setPositiveButton(R.string.pods_done, this)
                .setNegativeButton(R.string.pods_cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTimePicker != null) {
            outState.putInt(KEY_HOUR_OF_DAY, mTimePicker.getHours());
            outState.putInt(KEY_MINUTE, mTimePicker.getMinutes());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && mCallback != null) {
            mCallback.onTimeSet(mTimePicker, mTimePicker.getHours(), mTimePicker.getMinutes());
        }
    }
}
