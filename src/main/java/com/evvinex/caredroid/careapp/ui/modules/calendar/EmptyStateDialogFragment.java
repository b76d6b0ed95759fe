/*
 * Shows a title-less dialog for an empty calendar with two buttons. One dismisses the dialog and
 * asks the Callback to add an event; the other records in the calendar module settings that the
 * empty state was acknowledged and then closes. The settings object is looked up in onCreate and
 * used in onClick, so onClick relies on onCreate having run first.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

import app.util.SharedHelpers;

public class EmptyStateDialogFragment extends PatchedDialogFragment implements View.OnClickListener {

    public static final String TAG = EmptyStateDialogFragment.class.getSimpleName();

    /**
     * Fetched by module name in onCreate; onClick writes the acknowledgement flag through it.
     */
    public CalendarLocalSettings mSettings;
    public Callback mCallback = Fallback.INSTANCE;

    /**
     * Logs instead of acting when no callback has been set.
     */
    public static final class Fallback implements Callback {

        public static final Fallback INSTANCE = new Fallback();

        @Override
        public void onAddEventAsked() {
            Log.w(TAG, "Fallback: onAddEventAsked()");
        }
    }

    public interface Callback {

        void onAddEventAsked();

    }

    public static EmptyStateDialogFragment newInstance() {
        final EmptyStateDialogFragment fragment = new EmptyStateDialogFragment();
        // Retained, so the callback field survives activity recreation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.module_calendar_empty_state_add_entry:
                // Dismissed before the callback runs; this path does not set the acknowledgement
                // flag.
                dismiss();
                mCallback.onAddEventAsked();
                break;
            case R.id.module_calendar_empty_state_dismiss:
                mSettings.putBoolean(CalendarLocalSettings.KEY_IS_EMPTY_STATE_ACKKNOWLEDGED, true);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = (CalendarLocalSettings) SharedHelpers.getModuleSettingsByName("calendar");
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both buttons share this fragment as their click listener, and onClick tells them apart
        // by view id.
        final View view = CareDroidTheme.from(getActivity()).inflate(R.layout.fragment_module_calendar_empty_state_dialog, container, false);
        ((Button) view.findViewById(R.id.module_calendar_empty_state_add_entry)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.module_calendar_empty_state_dismiss)).setOnClickListener(this);
        return view;
    }

    public void setCallback(Callback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

}
