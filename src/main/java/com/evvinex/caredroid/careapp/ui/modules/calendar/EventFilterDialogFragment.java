/*
 * Lets the user pick one of three calendar event filters (all events, events that need a
 * volunteer, or events assigned to the session user) and reports the pick to a Callback before
 * closing. The current choice arrives as a Parcelable State in the arguments. onCreateDialog
 * inflates three rows, checks the one that matches State, and adds them as header views to the
 * AlertDialog's list, whose own adapter is empty. The third row shows the session user's avatar,
 * which YouLoader fetches off the main thread. onItemClick maps the header position to a
 * Selection, writes it into the State read from the arguments, calls the matching Callback method
 * and dismisses.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class EventFilterDialogFragment extends PatchedDialogFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = EventFilterDialogFragment.class.getSimpleName();

    /**
     * Holds the State parcelable; getState reads it back on each call.
     */
    public static final String KEY_ARGUMENTS = Authorities.createKeyConst(TAG, "arguments");
    public static final String KEY_USER_ARGS = Authorities.createKeyConst(TAG, "userArgs");

    /**
     * The dialog's list, kept so onItemClick can clear the check marks on its rows.
     */
    public ListView mBelovedList;

    public Callback mCallback = Fallback.INSTANCE;

    public interface Callback {
        void onEventFilterAllAsked(Bundle userArgs);
        void onEventFilterNeedsVolunteerAsked(Bundle userArgs);
        void onEventFilterYouAsked(Bundle userArgs);
    }

    /**
     * Logs a warning for each request when no callback has been set.
     */
    public static final class Fallback implements Callback {

        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onEventFilterAllAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onEventFilterAllAsked()");
        }

        @Override
        public void onEventFilterNeedsVolunteerAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onEventFilterNeedsVolunteerAsked()");
        }

        @Override
        public void onEventFilterYouAsked(Bundle userArgs) {
            Log.w(TAG, "Fallback : onEventFilterAsked()");
        }
    }

    /**
     * Used on the All and Needs volunteer rows, which have no avatar; GONE also removes the space
     * the view took.
     */
    public static void hideAvatarItem(View view) {
        final View avatarView = view.findViewById(R.id.list_item_event_filter_avatar);
        avatarView.setVisibility(View.GONE);
    }


    /**
     * The view must contain the row's check view, as rows inflated from list_item_event_filter do.
     */
    public static void checkItem(View view, boolean check) {
        final CheckedTextView checkTextView = (CheckedTextView) view.findViewById(R.id.list_item_event_filter_check);
        checkTextView.setChecked(check);
    }

    private State getState() {
        return (State) getArguments().getParcelable(KEY_ARGUMENTS);
    }

    private Bundle getUserArgs() {
        return getArguments().getBundle(KEY_USER_ARGS);
    }

    /**
     * Not marked retained, so after activity recreation the restored fragment starts with the
     * Fallback callback until setCallback is called again.
     */
    public static EventFilterDialogFragment newInstance(State state, Bundle userArgs) {
        final EventFilterDialogFragment fragment = new EventFilterDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_ARGUMENTS, state);
        arguments.putBundle(KEY_USER_ARGS, userArgs);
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

        // List Header #1 : ALL
        final View all = CareDroidTheme.from(builder.getContext()).inflate(R.layout.list_item_event_filter, null);
        final TextView allNameTextView = (TextView) all.findViewById(R.id.list_item_event_filter_name);
        allNameTextView.setText((builder.getContext().getString(R.string.event_filter_dialog_all)));
        hideAvatarItem(all);
        if (getState().getCurrentSelection() == State.Selection.ALL) {
            checkItem(all, true);
        } else {
            checkItem(all, false);
        }

        // List Header #2 : NEED VOLUNTEER
        final View needsAnyUser = CareDroidTheme.from(builder.getContext()).inflate(R.layout.list_item_event_filter, null);
        final TextView needsAnyUserNameTextView = (TextView) needsAnyUser.findViewById(R.id.list_item_event_filter_name);
        needsAnyUserNameTextView.setText((builder.getContext().getString(R.string.event_filter_dialog_need_volunteer)));
        hideAvatarItem(needsAnyUser);
        if (getState().getCurrentSelection() == State.Selection.NEEDS_VOLUNTEER) {
            checkItem(needsAnyUser, true);
        } else {
            checkItem(needsAnyUser, false);
        }

        // List Header #3 : YOU
        final View you = CareDroidTheme.from(builder.getContext()).inflate(R.layout.list_item_event_filter, null);
        final TextView youNameTextView = (TextView) you.findViewById(R.id.list_item_event_filter_name);
        youNameTextView.setText((builder.getContext().getString(R.string.event_filter_dialog_assigned_to_you)));
        final AvatarCircleView avatarCircleView = (AvatarCircleView) you.findViewById(R.id.list_item_event_filter_avatar);
        // Loads the avatar asynchronously into this row's avatar view, so the row appears before
        // the image does.
        new YouLoader(getActivity(), avatarCircleView).execute();
        if (getState().getCurrentSelection() == State.Selection.YOU) {
            checkItem(you, true);
        } else {
            checkItem(you, false);
        }

        // NEED VOLUNTEER leaves ALL and YOU unchecked
        if (getState().getCurrentSelection() == State.Selection.NEEDS_VOLUNTEER) {
            checkItem(all, false);
            checkItem(you, false);
        }

        builder.setTitle(R.string.event_filter_dialog_title);
        // The empty adapter makes the builder create a ListView. The three header rows become its
        // only items, at positions 0, 1 and 2 in the order they are added.
        builder.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1), null);

        final AlertDialog dialog = builder.create();
        // Available right after create because the builder was given an adapter.
        mBelovedList = dialog.getListView();
        mBelovedList.setItemsCanFocus(false); // Rows don't let their children take focus
        mBelovedList.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // Only one row can be chosen at a time
        mBelovedList.setOnItemClickListener(this);
        // The third argument marks each header as selectable, so taps on it reach onItemClick.
        mBelovedList.addHeaderView(all, null, true);
        mBelovedList.addHeaderView(needsAnyUser, null, true);
        mBelovedList.addHeaderView(you, null, true);
        return dialog;
    }

    public void setCallback(Callback callback) {
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reset the rows to make sure only one element is checked at a time : clear the list
        for (int i = 0, c = mBelovedList.getChildCount(); i < c; i++) {
            checkItem(mBelovedList.getChildAt(i), false);
        }
        // ... and check what's needed
        checkItem(view, true);

        // Sliced by headers
        switch (position) {
            // Example: tapping the second row gives position 1, which stores NEEDS_VOLUNTEER and
            // calls onEventFilterNeedsVolunteerAsked; any other position only closes the dialog.
            case 0:
                getState().setCurrentSelection(State.Selection.ALL);
                mCallback.onEventFilterAllAsked(getUserArgs());
                break;
            case 1:
                getState().setCurrentSelection(State.Selection.NEEDS_VOLUNTEER);
                mCallback.onEventFilterNeedsVolunteerAsked(getUserArgs());
                break;
            case 2:
                getState().setCurrentSelection(State.Selection.YOU);
                mCallback.onEventFilterYouAsked(getUserArgs());
                break;
            default:
                break;
        }
        // Allows state loss so the dismiss does not throw if the click lands after the host has
        // saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * Selected filter state
     */
    public static class State implements Parcelable {

        /**
         * Used by the no-argument constructor, and by create(State) when it is given null.
         */
        public static final Selection DEFAULT_SELECTION = Selection.ALL;

        public Selection mCurrentSelection;

        public static State create() {
            return new State();
        }

        /**
         * Copies the given state, or returns a fresh default one for null, so callers can pass a
         * state that may be absent.
         */
        public static State create(State state) {
            return state == null ? create() : new State(state);
        }

        public State() {
            mCurrentSelection = DEFAULT_SELECTION;
        }

        public State(State state) {
            mCurrentSelection = state.getCurrentSelection();
        }

        /**
         * Reads the Selection back as a Serializable, matching the single write in writeToParcel.
         */
        public State(Parcel in) {
            mCurrentSelection = (Selection) in.readSerializable();
        }

        public Selection getCurrentSelection() {
            return mCurrentSelection;
        }

        public void setCurrentSelection(Selection currentSelection) {
            mCurrentSelection = currentSelection;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("State{");
            sb.append("mCurrentSelection=").append(mCurrentSelection);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The enum is written as a Serializable; if fields are added, the write order here
            // must match the read order in State(Parcel).
            dest.writeSerializable(mCurrentSelection);
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in)
            {
                return new State(in);
            }

            @Override
            public State[] newArray(int size)
            {
                return new State[size];
            }
        };

        /**
         * Declaration order is not used for list positions; onItemClick maps positions to values
         * explicitly.
         */
        public enum Selection {
            ALL,
            YOU,
            NEEDS_VOLUNTEER
        }

    }

    /**
     * Loads the session user's avatar
     */
    public static class YouLoader extends AsyncViewTask<Void, Void, Object> {

        public final Context mContext;

        public YouLoader(Context context, View view) {
            super(view);
            mContext = context;
        }

        /**
         * Any failure fetching the session user is reported and turned into null rather than
         * thrown.
         */
        @Override
        public Object doInBackground(Void... params) {
            Person sessionUser = null;
            try {
                sessionUser = SessionApi.getSessionUser(mContext);
            } catch (Exception e) {
                CareDroidBugReport.report("Error loading session user info", e);
            }
            return sessionUser;
        }

        @Override
        public void onPostExecute(Object o) {
            final Person sessionUser = (Person) o;
            // Null means the lookup failed, so the avatar view is left untouched.
            if (sessionUser != null) {
                ((AvatarCircleView) getAttachedView()).load(sessionUser.getContact().getAvatarMedium(), sessionUser.getContact().getPersonLocalId());
            }
        }
    }

}
