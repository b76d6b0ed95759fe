package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * This builder helps creating RecurrencePickerDialog with pre-defined templates.
 */
public class RecurrenceCustomPicker extends RecurrencePickerDialog {

    public static RecurrenceCustomPicker create() {
        return new RecurrenceCustomPicker();
    }

    public static final String DIALOG_OPTION_UNAVAILABLE  = "View options have not been specified";
    public static final String DIALOG_VIEW_OPTION_INVALID = "View option is not a valid choice";

    public Map mViewOptions;

    /**
     * Select the pre-defined RecurrencePickerDialog Builder template.
     * Each options are set to the desired value set to match the expectation of the given type selected.
     *
     * @param viewType Desired type expected from the dialog.
     * @see com.evvinex.caredroid.careapp.ui.modules.medications.RecurrenceCustomPicker.ViewType#MEDICATION
     */
    public RecurrenceCustomPicker viewOption(ViewType viewType) {
        // With a non-null argument this check always passes; a null viewType instead fails with
        // NullPointerException at the switch below.
        if (!(viewType instanceof ViewType))
            throwDialogException(DIALOG_VIEW_OPTION_INVALID);

        switch (viewType) {
            case MEDICATION:
                // Fixed option set for medication schedules; it replaces any options set earlier.
                HashMap map = new HashMap<>();
                // Option values are raw types: an int count, an array resource id, a boolean, a
                // visibility constant and a boolean flag.
                map.put(RecurrenceViewOption.Option.END_SPINNER, 4);
                map.put(RecurrenceViewOption.Option.RECURRENCE_LIST, R.array.recurrence_cz);
                map.put(RecurrenceViewOption.Option.TOGGLE_BTN_DEFAULT, true);
                map.put(RecurrenceViewOption.Option.TOGGLE_BTN_VISIBILITY, View.GONE);
                map.put(RecurrenceViewOption.Option.CZ_MONTHLY_GROUP, false);
                mViewOptions = map;
                break;

            default:
                // Any type without a template throws IllegalStateException.
                throwDialogException(DIALOG_OPTION_UNAVAILABLE);
        }
        return this;
    }

    public RecurrenceCustomPicker listener(OnRecurrenceSetListener listener) {
        super.setOnRecurrenceSetListener(listener);
        return this;
    }

    public RecurrenceCustomPicker args(Bundle args) {
        super.setArguments(args);
        return this;
    }

    /**
     * Display this pickerDialog
     */
    @Override
    public void show(FragmentManager fm, String tag) {
        // Options are applied only at show time, so viewOption must be called before show.
        super.setViewOption(mViewOptions);
        super.show(fm, tag);
    }

    /**
     * Build the RecurrencePickerDialog with current set options.
     */
    public RecurrenceCustomPicker build() {
        // Requires viewOption to have been called first, otherwise throws IllegalStateException.
        if (mViewOptions == null)
            throwDialogException(DIALOG_VIEW_OPTION_INVALID);

        return this;
    }


    /**
     * Throw an exception if the builder could not be created/built.
     */
    private void throwDialogException(String exception) {
        throw new IllegalStateException(exception);
    }

    public interface RecurrenceViewOption {
        enum Option {
            END_SPINNER,
            TOGGLE_BTN_DEFAULT,
            TOGGLE_BTN_VISIBILITY,
            RECURRENCE_LIST,
            CZ_MONTHLY_GROUP
        }
    }

    public enum ViewType {
        MEDICATION
    }
}
