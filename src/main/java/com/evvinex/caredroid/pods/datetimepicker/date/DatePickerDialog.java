package com.evvinex.caredroid.pods.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvinex.caredroid.careapp.R;

import java.util.Calendar;

/**
 * A date picker in a dialog fragment, on the platform DatePicker. The picked date goes to the
 * OnDateSetListener (month zero-based, as in Calendar); the optional Clear button calls
 * onDateCleared.
 */
public class DatePickerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_FIRST_DAY = "week_start";
    private static final String KEY_MIN_YEAR = "year_start";
    private static final String KEY_MAX_YEAR = "year_end";
    private static final String KEY_CLEAR = "clear_visible";

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);

        void onDateCleared();
    }

    private OnDateSetListener mCallBack;
    private DatePicker mDatePicker;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        final DatePickerDialog dialog = new DatePickerDialog();
        final Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        args.putInt(KEY_FIRST_DAY, Calendar.getInstance().getFirstDayOfWeek());
        args.putInt(KEY_MIN_YEAR, 1900);
        args.putInt(KEY_MAX_YEAR, 2100);
        dialog.setArguments(args);
        dialog.mCallBack = callBack;
        return dialog;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mCallBack = listener;
    }

    public void setFirstDayOfWeek(int startOfWeek) {
        if (startOfWeek < Calendar.SUNDAY || startOfWeek > Calendar.SATURDAY) {
            throw new IllegalArgumentException("Value must be between Calendar.SUNDAY and Calendar.SATURDAY");
        }
        requireArguments().putInt(KEY_FIRST_DAY, startOfWeek);
        if (mDatePicker != null) {
            mDatePicker.setFirstDayOfWeek(startOfWeek);
        }
    }

    public void setYearRange(int startYear, int endYear) {
        if (endYear < startYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        requireArguments().putInt(KEY_MIN_YEAR, startYear);
        requireArguments().putInt(KEY_MAX_YEAR, endYear);
    }

    public void setClearButtonVisibility(boolean visible) {
        requireArguments().putBoolean(KEY_CLEAR, visible);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        mDatePicker = new DatePicker(requireContext());
        mDatePicker.setFirstDayOfWeek(args.getInt(KEY_FIRST_DAY));
        final Calendar min = Calendar.getInstance();
        min.clear();
        min.set(args.getInt(KEY_MIN_YEAR), Calendar.JANUARY, 1);
        final Calendar max = Calendar.getInstance();
        max.clear();
        max.set(args.getInt(KEY_MAX_YEAR), Calendar.DECEMBER, 31);
        mDatePicker.setMinDate(min.getTimeInMillis());
        mDatePicker.setMaxDate(max.getTimeInMillis());
        if (savedInstanceState != null) {
            mDatePicker.updateDate(savedInstanceState.getInt(KEY_YEAR), savedInstanceState.getInt(KEY_MONTH), savedInstanceState.getInt(KEY_DAY));
        } else {
            mDatePicker.updateDate(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setView(mDatePicker)
                .setPositiveButton(R.string.pods_done, this)
                .setNegativeButton(R.string.pods_cancel, this);
        if (args.getBoolean(KEY_CLEAR)) {
            builder.setNeutralButton(R.string.pods_clear, this);
        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDatePicker != null) {
            outState.putInt(KEY_YEAR, mDatePicker.getYear());
            outState.putInt(KEY_MONTH, mDatePicker.getMonth());
            outState.putInt(KEY_DAY, mDatePicker.getDayOfMonth());
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallBack == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            mDatePicker.clearFocus();
            mCallBack.onDateSet(this, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            mCallBack.onDateCleared();
        }
    }
}
