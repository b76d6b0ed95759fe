package com.evvinex.caredroid.pods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.pods.datetimepicker.date.DatePickerDialog;
import com.evvinex.caredroid.pods.datetimepicker.time.RadialPickerLayout;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PickerDialogsTest {

    private FragmentActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private AlertDialog show(DialogFragment dialog) {
        dialog.show(mActivity.getSupportFragmentManager(), "picker");
        mActivity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedDateReachesListener() {
        final int[] picked = new int[3];
        final boolean[] cleared = new boolean[1];
        final DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog d, int year, int month, int day) {
                picked[0] = year;
                picked[1] = month;
                picked[2] = day;
            }

            @Override
            public void onDateCleared() {
                cleared[0] = true;
            }
        }, 2020, 0, 15);
        dialog.setYearRange(1970, 2036);
        dialog.setClearButtonVisibility(true);
        final AlertDialog alert = show(dialog);
        find(alert.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 6, 4);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2024, picked[0]);
        assertEquals(6, picked[1]);
        assertEquals(4, picked[2]);
    }

    @Test
    public void pickedTimeReachesListener() {
        final AtomicReference<int[]> picked = new AtomicReference<>();
        final TimePickerDialog dialog = TimePickerDialog.newInstance(
                (RadialPickerLayout view, int hourOfDay, int minute) -> picked.set(new int[]{hourOfDay, minute}), 8, 30, true);
        final AlertDialog alert = show(dialog);
        final TimePicker timePicker = find(alert.getWindow().getDecorView(), TimePicker.class);
        timePicker.setHour(21);
        timePicker.setMinute(45);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(picked.get());
        assertEquals(21, picked.get()[0]);
        assertEquals(45, picked.get()[1]);
    }

    @Test
    public void pickedRecurrenceReachesListener() {
        final AtomicReference<String> picked = new AtomicReference<>("unset");
        final Bundle args = new Bundle();
        args.putString("bundle_event_rrule", "FREQ=WEEKLY;BYDAY=TU,TH");
        final RecurrencePickerDialog dialog = RecurrencePickerDialog.newInstance(picked::set, args);
        AlertDialog alert = show(dialog);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FREQ=WEEKLY;BYDAY=TU,TH", picked.get());

        // Picking "Daily" in the frequency list gives a daily rule.
        final RecurrencePickerDialog second = RecurrencePickerDialog.newInstance(picked::set, args);
        alert = show(second);
        final Spinner frequency = find(alert.getWindow().getDecorView(), Spinner.class);
        frequency.setSelection(1);
        ShadowLooper.idleMainLooper();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FREQ=DAILY", picked.get());
    }
}
