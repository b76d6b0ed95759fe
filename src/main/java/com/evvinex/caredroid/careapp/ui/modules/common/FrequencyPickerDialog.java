package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvinex.caredroid.careapp.R;

/**
 * Lets the user pick how often a reminder repeats (R.array.recurrence_cz) and hands the chosen
 * recurrence rule to its listener; "Does not repeat" gives an empty rule.
 */
public class FrequencyPickerDialog extends DialogFragment {

    /** Rules in the order of R.array.recurrence_cz. */
    private static final String[] RRULES = {"", "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY"};

    public interface OnFrequencySetListener {
        void onFrequencySet(String rrule);
    }

    private OnFrequencySetListener mOnFrequencySetListener;

    public static FrequencyPickerDialog newInstance(OnFrequencySetListener listener, Bundle args) {
        final FrequencyPickerDialog dialog = new FrequencyPickerDialog();
        dialog.setArguments(args);
        dialog.setOnFrequencySetListener(listener);
        return dialog;
    }

    public void setOnFrequencySetListener(OnFrequencySetListener listener) {
        mOnFrequencySetListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setItems(R.array.recurrence_cz, (dialog, which) -> {
                    if (mOnFrequencySetListener != null && which < RRULES.length) {
                        mOnFrequencySetListener.onFrequencySet(RRULES[which]);
                    }
                })
                .create();
    }
}
