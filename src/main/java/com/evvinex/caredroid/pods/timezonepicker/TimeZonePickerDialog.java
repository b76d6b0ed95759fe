package com.evvinex.caredroid.pods.timezonepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvinex.caredroid.careapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A searchable list of the device's time zones sorted by offset; the one tapped goes to the
 * OnTimeZoneSetListener. The "bundle_event_time_zone" argument marks the current zone.
 */
public class TimeZonePickerDialog extends DialogFragment {

    public static final String BUNDLE_TIME_ZONE = "bundle_event_time_zone";

    public interface OnTimeZoneSetListener {
        void onTimeZoneSet(TimeZoneInfo tzi);
    }

    private OnTimeZoneSetListener mTimeZoneSetListener;

    public TimeZonePickerDialog() {
    }

    public static TimeZonePickerDialog newInstance(Bundle args) {
        final TimeZonePickerDialog dialog = new TimeZonePickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnTimeZoneSetListener(OnTimeZoneSetListener listener) {
        mTimeZoneSetListener = listener;
    }

    static List<TimeZoneInfo> loadTimeZones() {
        final long now = System.currentTimeMillis();
        final List<TimeZoneInfo> zones = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            // Only region zones; the legacy aliases ("EST", "Etc/GMT+5") are left out.
            if (id.indexOf('/') > 0 && !id.startsWith("Etc/") && !id.startsWith("SystemV/")) {
                zones.add(new TimeZoneInfo(TimeZone.getTimeZone(id), now));
            }
        }
        Collections.sort(zones);
        return zones;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        final List<TimeZoneInfo> zones = loadTimeZones();
        final ArrayAdapter<TimeZoneInfo> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<>(zones));

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText filter = new EditText(context);
        filter.setHint(R.string.pods_time_zone_filter);
        filter.setSingleLine();
        root.addView(filter);
        final ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        final String current = getArguments() != null ? getArguments().getString(BUNDLE_TIME_ZONE) : null;
        if (!TextUtils.isEmpty(current)) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (current.equals(adapter.getItem(i).mTzId)) {
                    list.setItemChecked(i, true);
                    list.setSelection(i);
                    break;
                }
            }
        }

        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String query = s.toString().trim().toLowerCase(Locale.getDefault());
                adapter.clear();
                for (TimeZoneInfo zone : zones) {
                    if (query.isEmpty() || zone.toString().toLowerCase(Locale.getDefault()).contains(query)) {
                        adapter.add(zone);
                    }
                }
                list.clearChoices();
            }
        });

        list.setOnItemClickListener((parent, view, position, id) -> {
            final TimeZoneInfo zone = adapter.getItem(position);
            if (mTimeZoneSetListener != null && zone != null) {
                mTimeZoneSetListener.onTimeZoneSet(zone);
            }
            dismissAllowingStateLoss();
        });

        return new AlertDialog.Builder(context)
                .setView(root)
                .setNegativeButton(R.string.pods_cancel, null)
                .create();
    }
}
