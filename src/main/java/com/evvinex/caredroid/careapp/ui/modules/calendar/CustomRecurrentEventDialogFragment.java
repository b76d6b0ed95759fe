/*
 * Shows a two-button dialog that asks whether a change applies to every occurrence of a recurring
 * calendar event or to just one, and passes the answer to a Callback along with the loaded event
 * and the caller's extra bundle. newInstance packs the event id, both button label resources and
 * the user bundle into the arguments, and the private getters read them back. onCreateDialog
 * builds the dialog with a blank title and starts a loader for the event. When that loader
 * delivers a row, onLoadFinished restores the CalendarEvent into mCalendarEvent and puts its title
 * on the dialog. Both button handlers read mCalendarEvent at click time, so a click before the
 * load finishes passes null.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class CustomRecurrentEventDialogFragment extends PatchedDialogFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    /**
     * Receives the user's choice; userArgs is the bundle given to newInstance, which may be null.
     */
    public interface Callback {
        void onAllAsked(CalendarEvent calendarEvent, Bundle userArgs);
        void onOneAsked(CalendarEvent calendarEvent, Bundle userArgs);
    }

    /**
     * Default receiver used when no callback is set, so the button handlers never need a null
     * check; it only logs a warning.
     */
    public static final class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onAllAsked(CalendarEvent calendarEvent, Bundle userArgs) {
            Log.w(TAG, "Fallback : onAllAsked()");
        }

        @Override
        public void onOneAsked(CalendarEvent calendarEvent, Bundle userArgs) {
            Log.w(TAG, "Fallback : onOneAsked()");
        }
    }

    public static final String TAG = CustomRecurrentEventDialogFragment.class.getSimpleName();
    public static final String KEY_EVENT_ID = Authorities.createKeyConst(TAG, "eventId");
    public static final int EVENT_LOADER_ID = Authorities.createLoaderId(TAG, "eventLoaderId");

    /**
     * Null until onLoadFinished restores the event from the first cursor row.
     */
    public CalendarEvent mCalendarEvent;
    /**
     * Replaced only through setCallback, which turns null back into the Fallback.
     */
    public Callback mCallback = Fallback.INSTANCE;

    public static final String KEY_ALL_STRING_RES_ID = Authorities.createKeyConst(TAG, "allStringResId");
    public static final String KEY_ONE_STRING_RES_ID = Authorities.createKeyConst(TAG, "oneStringResId");
    public static final String KEY_USER_ARGS = Authorities.createKeyConst(TAG, "userArgs");


    private int getAllStringResId() {
        return getArguments().getInt(KEY_ALL_STRING_RES_ID);
    }

    private long getEventId() {
        return getArguments().getLong(KEY_EVENT_ID);
    }

    private int getOneStringResId() {
        return getArguments().getInt(KEY_ONE_STRING_RES_ID);
    }

    private Bundle getUserArgs() {
        return getArguments().getBundle(KEY_USER_ARGS);
    }

    public static CustomRecurrentEventDialogFragment newInstance(long eventId, int allStringResId, int oneStringResId, Bundle userArgs) {
        final CustomRecurrentEventDialogFragment fragment = new CustomRecurrentEventDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong(KEY_EVENT_ID, eventId);
        arguments.putInt(KEY_ALL_STRING_RES_ID, allStringResId);
        arguments.putInt(KEY_ONE_STRING_RES_ID, oneStringResId);
        arguments.putBundle(KEY_USER_ARGS, userArgs);
        // A retained fragment instance outlives activity recreation, so the loaded event and the
        // callback fields are kept across configuration changes.
        fragment.setRetainInstance(true);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(getAllStringResId()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCallback.onAllAsked(mCalendarEvent, getUserArgs());
            }
        });
        builder.setNegativeButton(getString(getOneStringResId()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCallback.onOneAsked(mCalendarEvent, getUserArgs());
            }
        });
        builder.setMessage(getString(R.string.custom_recurrent_event_description));
        builder.setTitle(" "); // Note : a placeholder title so it can be replaced once the event is loaded
        final Dialog dialog = builder.create();

        // Started after the dialog exists so that onLoadFinished can reach it through getDialog
        // and replace the placeholder title.
        getLoaderManager().initLoader(EVENT_LOADER_ID, null, this);

        return dialog;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only the event loader id is served; any other id gets null.
        return id == EVENT_LOADER_ID ? CalendarEventsQuery.getInstance().createLoader(getActivity(), getEventId()) : null;
    }

    public void setCallback(Callback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        final int loaderId = loader.getId();
        final Cursor cursor = (Cursor) loaderResult.mRaw;
        // An empty or closed cursor leaves mCalendarEvent and the blank title unchanged.
        if (cursor != null && cursor.moveToFirst() && !cursor.isClosed()) {
            if (loader.getId() == EVENT_LOADER_ID) {
                mCalendarEvent = CalendarEventsQuery.restore(getActivity(), cursor);
                // getDialog can be null when results arrive without a dialog, and then only the
                // event is stored.
                if (getDialog() != null) {
                    getDialog().setTitle(mCalendarEvent.getTitle());
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        /* EMPTY */
    }

}
