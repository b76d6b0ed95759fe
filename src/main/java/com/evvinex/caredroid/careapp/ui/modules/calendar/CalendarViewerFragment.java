/*
 * Shows one calendar event read-only: a loader fetches the event by the entity id in the fragment
 * URI, and updateEvent fills the headline, date range, recurrence, location, description, assignee
 * and reminder rows from it. Toolbar navigation, back, edit and delete all go through the parent's
 * ModuleCallback, which onCreate takes from the parent fragment, or through closeViewer.
 * onCreateView must bind the views before a load result arrives, since updateEvent writes into
 * them. Sync bus events restart the loader, so each finished sync refills the screen. Every load
 * result also sends an accessibility announcement of the when, where and description text.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.CalendarEventsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.ExpandableTextView;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.AvatarView;
import com.evvinex.caredroid.careapp.ui.view.ListenableURLSpan;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The fragment is its own callback for a single loader, EVENT_LOADER_ID, whose LoaderResult
 * carries a Cursor in mRaw.
 */
public class CalendarViewerFragment extends CalendarDeleteManagerFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    public static final String TAG = CalendarViewerFragment.class.getSimpleName();
    /**
     * Added after each non-empty field in the accessibility text, so the spoken fields are
     * separated.
     */
    public static final String PERIOD_SPACE = ". ";

    /**
     * Used to init, restart and destroy the loader, and to ignore callbacks from any other loader
     * id.
     */
    public static final int EVENT_LOADER_ID = Authorities.createLoaderId(TAG, "eventLoaderId");
    public static final String KEY_ANALYTICS_TOKEN = Authorities.createKeyConst(TAG, "analyticsToken");

    @BindView(R.id.module_calendar_viewer_toolbar)
    public Toolbar mToolbar;

    /**
     * These views are looked up by id in onCreateView rather than bound, so they stay null until
     * that runs.
     */
    public TextView mWhenDateTime;
    public TextView mWhere;
    public ExpandableTextView mDesc;
    public TextView mRepeat;
    public View mHeadlines;
    public View mAssignRoot;
    public View mAlertRoot;
    public TextView mAlert1;
    public TextView mAlert2;

    public View mView;
    public CalendarEvent mEvent;
    public ListenableURLSpan.Listener mPhoneClickListener;
    /**
     * Never null: setCallback swaps a null callback for the fallback, so calls on it need no null
     * check.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Passed to trackOnce, so the item-viewed event is logged once per token even though each
     * reload runs updateEvent again.
     */
    public String mAnalyticToken;

    public static CalendarViewerFragment newInstance(final Uri uri) {
        final CalendarViewerFragment fragment = new CalendarViewerFragment();
        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        // A retained instance keeps fields such as mAnalyticToken and mEvent across configuration
        // changes, which is why onCreate only creates a token when the field is empty.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public long getSupportedEventTypes() {
        return 160L;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_calendar_viewer;
    }

    public void setCallback(final ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The parent fragment is cast to ModuleCallback, so a parent of another type throws here.
        // A missing parent gives the fallback.
        setCallback((ModuleCallback) getParentFragment());
        // Keeps a retained token, else restores the saved one, else uses the current UTC time
        // string, so a recreated screen reuses the earlier token.
        if (TextUtils.isEmpty(mAnalyticToken)) {
            mAnalyticToken = DateUtils.getTimeNowUTCStr();
            if (null != savedInstanceState) {
                mAnalyticToken = savedInstanceState.getString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
            }
        }
        // Logs a "Phone call" analytics event for tel: links only, and only when the event has a
        // partner or a content tag. It returns false on every path. mEvent is set before the spans
        // that use this listener are installed.
        mPhoneClickListener = new ListenableURLSpan.Listener() {
            @Override
            public boolean onClick(final String url) {
                if (url.startsWith("tel:")) {
                    final String partner = mEvent.getPartner();
                    final String tag = mEvent.getPrepopulatedContentTag();
                    if (StringExt.isAnyPresent(partner, tag)) {
                        final Analytics.Event event = Analytics.Event.builder()
                                .event("Phone call")
                                .source("Calendar event")
                                .partner(partner)
                                .contentTag(tag)
                                .build();
                        Analytics.getInstance().trackEvent(event);
                    }
                }
                return false;
            }
        };
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final LoaderManager manager = getLoaderManager();
        // initLoader reuses a running loader with this id or creates one through onCreateLoader.
        manager.initLoader(EVENT_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        final LoaderManager manager = getLoaderManager();
        // Destroying the loader before the view goes stops later results from reaching views that
        // are being torn down.
        manager.destroyLoader(EVENT_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The super call inflates the layout and must have bound mToolbar, which is used straight
        // after.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeViewer();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_edit:
                        // Edit sends a module URI that takes both its person and its event id from
                        // this fragment's URI.
                        mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("calendar").withId(getUri()).build());
                        return true;
                    case R.id.menu_delete:
                        onDeleteItemAsked();
                        return true;
                    default:
                        break;
                }

                return false;
            }
        });


        mWhenDateTime = (TextView) mView.findViewById(R.id.module_calendar_event_when_datetime);
        mWhere = (TextView) mView.findViewById(R.id.module_calendar_day_where);
        mDesc = (ExpandableTextView) mView.findViewById(R.id.module_calendar_event_description);
        mRepeat = (TextView) mView.findViewById(R.id.module_calendar_event_when_repeat);
        mHeadlines = mView.findViewById(R.id.module_calendar_event_headline);
        mAssignRoot = mView.findViewById(R.id.module_calendar_edit_assigned_beloved);
        mAlertRoot = mView.findViewById(R.id.module_calendar_event_alerts_root);
        mAlert1 = (TextView) mView.findViewById(R.id.module_calendar_event_alert_1_text);
        mAlert2 = (TextView) mView.findViewById(R.id.module_calendar_event_alert_2_text);

        return mView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(KEY_ANALYTICS_TOKEN, mAnalyticToken);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // Parses the event's local id from the fragment URI. Any other loader id gets null.
        return id == EVENT_LOADER_ID ? CalendarEventsQuery.getInstance().createLoader(getBaseActivity(), ModuleUri.getEntityId(getUri())) : null;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult data) {
        if (loader.getId() == EVENT_LOADER_ID) {
            // A null, closed or empty cursor means the event no longer exists locally, so the
            // viewer is closed instead of filled.
            final Cursor cursor = (Cursor) data.mRaw;
            if (null == cursor || cursor.isClosed() || !cursor.moveToFirst()) {
                // No event to show: close the viewer
                mCallback.onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
            } else {
                updateEvent(cursor);
            }
        }
        // Runs on both outcomes and announces whatever text the views hold at that point.
        sendAccessibilityEvent();
    }

    @Override
    public void onLoaderReset(final Loader loader) {
    }

    @Override
    public void eventsChanged() {
    }

    private void updateEvent(final Cursor cursor) {
        // mView is null before onCreateView and the activity is null once detached; either way
        // there is nothing to fill.
        if (null == cursor || null == mView) {
            return;
        }
        final BaseActivity activity = getBaseActivity();
        if (null == activity) {
            return;
        }
        mEvent = CalendarEventsQuery.restore(activity, cursor);

        // Because of the shared token, a reload after a sync does not log a second view.
        final Analytics.Event event = Analytics.Event.builder().trackOnce(mAnalyticToken).itemViewed("Calendar event").partner(mEvent.getPartner()).contentTag(mEvent.getPrepopulatedContentTag()).build();
        Analytics.getInstance().trackEvent(event);

        final int color = mEvent.resolveColor(getBaseActivity());
        // An event with no helper has no colour of its own (0): the band would be see-through, so it
        // takes the theme's primary colour, as the month view's titles do (EventViews.eventRow).
        mHeadlines.setBackgroundColor(color != 0 ? color : CareDroidTheme.getInstance().getPrimaryColor());
        mToolbar.setTitle(mEvent.getTitle());

        // The time zone only sets the recurrence start date. The date range is formatted without
        // it.
        final String timeZone = Calendars.getTimeZone();
        // 17 = show date and time
        final String when = Calendars.formatDateRange(activity, mEvent.getStartMillis(), mEvent.getEndMillis(), 17);

        mWhenDateTime.setText(when);

        final String rrule = mEvent.getRRule();
        String recurrenceDescription = null;
        // An RRULE is parsed and anchored at the event start before the formatter describes it.
        // With no rule, the description stays null and the repeat row is hidden.
        if (!TextUtils.isEmpty(rrule)) {
            final EventRecurrence recurrence = new EventRecurrence();
            recurrence.parse(rrule);
            // Set time zone for recurrence description
            final Time date = new Time(timeZone);
            date.set(mEvent.getStartMillis());
            recurrence.setStartDate(date);
            recurrenceDescription = EventRecurrenceFormatter.getRepeatString(getBaseActivity(), getResources(), recurrence, true);
        }

        if (recurrenceDescription == null) {
            mRepeat.setVisibility(View.GONE);
        } else {
            mRepeat.setVisibility(View.VISIBLE);
            mRepeat.setText(recurrenceDescription);
        }

        final String location = mEvent.getLocation();
        if (TextUtils.isEmpty(location)) {
            mWhere.setVisibility(View.GONE);
        } else if (null != mWhere) {
            mWhere.setVisibility(View.VISIBLE);
            mWhere.setText(location);
            // The whole location text becomes a "geo:0,0?q=" link, but only if some app can handle
            // such a map intent. Otherwise it stays plain text.
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(location)));
            if (IntentUtils.isIntentSupported(getActivity(), mapIntent)) {
                // The auto-link mask is cleared so that only the geo pattern below links this
                // text.
                mWhere.setAutoLinkMask(0);
                Linkify.addLinks(mWhere, Pattern.compile("^.*$"), "geo:0,0?q=");
            }
        }

        final String descriptionContent = mEvent.getDescription();
        if (TextUtils.isEmpty(descriptionContent)) {
            mDesc.setVisibility(View.GONE);
        } else {
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(mEvent.getDescription());
            // Swaps the description's URL spans for listenable ones, so taps on phone links reach
            // mPhoneClickListener.
            ListenableURLSpan.replaceUrlSpans(mDesc.getTextView(), mPhoneClickListener);
        }

        final boolean isVolunteer = mEvent.isAssignmentRequired();

        final int isVolunteerVisibility = isVolunteer ? View.VISIBLE : View.GONE;

        final List<CalendarEvent.ResponsiblePerson> persons = mEvent.getResponsiblePersonList();
        // Only the first responsible person is shown, and the "needs volunteer" row is hidden.
        // With no person, the assigned header and the needs-volunteer row both follow
        // isAssignmentRequired.
        if (null != persons && persons.size() > 0) {
            final CalendarEvent.ResponsiblePerson firstPerson = persons.get(0);
            final TextView assignTextView = (TextView) mView.findViewById(R.id.list_item_beloved_name);
            final String name = firstPerson.getBestNameOrYou();
            assignTextView.setText(name);
            final AvatarView avatarView = (AvatarCircleView) mView.findViewById(R.id.list_item_beloved_avatar);
            String avatarUrl = firstPerson.getAvatarSmaller();
            // A blank or invalid avatar URL becomes null, so load gets null plus the person's
            // server id.
            avatarUrl = TextUtils.isEmpty(avatarUrl) || GsonFactory.isInvalidAvatar(avatarUrl) ? null : avatarUrl;
            avatarView.load(avatarUrl, firstPerson.getServerId());
            mAssignRoot.setVisibility(View.VISIBLE);
            ViewUtils.setVisibility(mView, R.id.module_calendar_event_needs_volunteer_layout, View.GONE);
            ViewUtils.setVisibility(mView, R.id.module_calendar_event_assigned_header, View.VISIBLE);
        } else {
            mAssignRoot.setVisibility(View.GONE);
            ViewUtils.setVisibility(mView, R.id.module_calendar_event_assigned_header, isVolunteerVisibility);
            ViewUtils.setVisibility(mView, R.id.module_calendar_event_needs_volunteer_layout, isVolunteerVisibility);
        }

        final ReminderChoicesAdapter.ReminderChoice disabledReminder = ReminderChoicesAdapter.getNone();
        // Both reminders none hides the whole block. Only reminder2 none hides just alert2.
        // Otherwise both rows show, even when reminder1 alone is none, e.g. (none, 10 min) shows
        // two rows.
        if (mEvent.getReminder1() == disabledReminder.getValue() && mEvent.getReminder2() == disabledReminder.getValue()) {
            mAlertRoot.setVisibility(View.GONE);
        } else if (mEvent.getReminder2() == disabledReminder.getValue()) {
            mAlertRoot.setVisibility(View.VISIBLE);
            mAlert2.setVisibility(View.GONE);
        } else {
            mAlertRoot.setVisibility(View.VISIBLE);
            mAlert2.setVisibility(View.VISIBLE);
        }

        // Both texts are set whatever their visibility. fromValue maps each stored reminder value
        // to its choice's string.
        mAlert1.setText(ReminderChoicesAdapter.fromValue(mEvent.getReminder1()).getStringResId());
        mAlert2.setText(ReminderChoicesAdapter.fromValue(mEvent.getReminder2()).getStringResId());
    }

    @Override
    public boolean onBackButtonPressed() {
        closeViewer();
        // Returning true marks back as handled here, so closing happens only through closeViewer.
        return true;
    }

    private void closeViewer() {
        // For a refill reminder, the close carries a "showNotification" result URI for the person.
        // Otherwise the result URI is null.
        Uri refillUri = null;
        if (null != mEvent && mEvent.isRefillReminder()) {
            refillUri = ModuleUri.performResult("showNotification").forPerson(getUri()).build();
        }
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().withModuleResultUri(refillUri).forEveryone().build());
    }

    private void onDeleteItemAsked() {
        new CalendarEventDeleteAction(getActivity(), getUri(), mCallback).start(CalendarEvent.class);
    }

    @Override
    public void onCalendarEventDeleted(final long localId) {
        // Another event's deletion is ignored. Only a match with this fragment's entity id closes
        // the viewer.
        if (localId == ModuleUri.getEntityId(getUri())) {
            closeViewer();
        }
    }

    @Subscribe
    public void onSyncChanged(final SyncEvent data) {
        // A sync counts as finished only at progress 100 with a success result, and it reloads
        // only when the URI targets everyone.
        boolean isFinished = (data.mProgress == 100) && CareDroidException.isSuccess(data.mResult);
        if (isFinished && ModuleUri.isEveryone(getUri())) {
            getLoaderManager().restartLoader(EVENT_LOADER_ID, null, this);
        }
        if (data.isSuccess() && !data.mIsEntityGone) {
            switch (data.mProgress) {
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void onSyncCalendarEventsChanged(final CalendarEventsSyncEvent data) {
        boolean isFinished = (data.mProgress == 100) && CareDroidException.isSuccess(data.mResult);
        if (isFinished) {
            // A calendar sync reloads only for the person in this URI and only for a URI not aimed
            // at everyone, which onSyncChanged covers instead.
            boolean isSamePerson = data.mLocalId == ModuleUri.getPersonId(getUri());
            if (isSamePerson && !ModuleUri.isEveryone(getUri())) {
                getLoaderManager().restartLoader(EVENT_LOADER_ID, null, this);
            }
        }
    }

    /**
     * When accessibility is on, builds one TYPE_VIEW_FOCUSED event from when, where and
     * description. For example, "Mon 3 PM", an empty location and "Bring docs" give the text ["Mon
     * 3 PM", ". ", "Bring docs", ". "].
     */
    private void sendAccessibilityEvent() {
        final AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!am.isEnabled()) {
            // Accessibility off.
            return;
        }
        final AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        e.setClassName(CalendarViewerFragment.class.getName());
        e.setPackageName(getActivity().getPackageName());
        final List<CharSequence> text = e.getText();
        addFieldToAccessibilityEvent(text, mWhenDateTime, null);
        addFieldToAccessibilityEvent(text, mWhere, null);
        addFieldToAccessibilityEvent(text, null, mDesc);
        am.sendAccessibilityEvent(e);
    }

    /**
     * Uses textView when it is given, else the expandable view, else adds nothing. The text is
     * trimmed, and whitespace-only text adds nothing.
     */
    private void addFieldToAccessibilityEvent(final List<CharSequence> text, final TextView textView, final ExpandableTextView textViewExpandable) {
        CharSequence chars = null;
        if (null != textView) {
            chars = textView.getText().toString();
        } else if (null != textViewExpandable) {
            chars = textViewExpandable.getText().toString();
        } else {
            return;
        }
        if (!TextUtils.isEmpty(chars)) {
            chars = chars.toString().trim();
            if (chars.length() > 0) {
                text.add(chars);
                text.add(PERIOD_SPACE);
            }
        }
    }
}
