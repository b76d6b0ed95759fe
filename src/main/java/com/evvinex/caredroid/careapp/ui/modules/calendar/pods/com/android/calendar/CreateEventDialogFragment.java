package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

/**
 * Offers to create an event at the picked time: confirming hands a CREATE_EVENT for that time
 * (one hour long) to the callback, which opens the event editor.
 */
public class CreateEventDialogFragment extends DialogFragment {

    private static final String KEY_URI = "create_event_uri";
    private static final String KEY_START_MILLIS = "create_event_start";

    private CalendarController.EventHandler mCallback;

    public static CreateEventDialogFragment newInstance(Uri uri, Time selectedTime) {
        final CreateEventDialogFragment fragment = new CreateEventDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        args.putLong(KEY_START_MILLIS, selectedTime.toMillis(true));
        fragment.setArguments(args);
        return fragment;
    }

    public Uri getUri() {
        return getArguments() != null ? (Uri) getArguments().getParcelable(KEY_URI) : null;
    }

    public void setCallback(CalendarController.EventHandler callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long startMillis = requireArguments().getLong(KEY_START_MILLIS);
        final long endMillis = startMillis + DateUtils.HOUR_IN_MILLIS;
        final String when = Calendars.formatDateRange(requireContext(), startMillis, endMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.pods_create_event_title)
                .setMessage(when)
                .setPositiveButton(R.string.pods_create_event_edit, (dialog, which) -> {
                    final CalendarController.EventInfo info = new CalendarController.EventInfo();
                    info.eventType = CalendarController.CREATE_EVENT;
                    info.id = -1L;
                    info.startTime = new Time();
                    info.startTime.set(startMillis);
                    info.endTime = new Time();
                    info.endTime.set(endMillis);
                    info.selectedTime = info.startTime;
                    if (mCallback != null) {
                        mCallback.handleEvent(info);
                    } else {
                        CalendarController.getInstance().sendEvent(info);
                    }
                })
                .setNegativeButton(R.string.pods_cancel, null)
                .create();
    }
}
