/*
 * Edit screen for one person's reminders of one tracker type. onCreate reads the person id and
 * tracker from the fragment URI. fillCache loads that person's non-deleted reminders of the
 * tracker type into the edit cache as unchanged entries, or seeds an optional default reminder as
 * created when none exist and network editing is allowed. resolveRemindersModifications writes
 * each cached entry's operation through the syncable DAO, logs an analytics event per write, and
 * sends one change notification. Every action and the default seeding depend on isSyncable.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;


import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SampleRemindersEditFragment extends BaseRemindersEditFragment<Tracker, SampleReminder, SampleRemindersEdit> {

    public static final String TAG = SampleRemindersEditFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the optional default reminder;
     * getDefaultReminder reads it back.
     */
    public static final String KEY_DEFAULT_REMINDER = Authorities.createKeyConst(TAG, "defReminder");

    public static SampleRemindersEditFragment newInstance(final Uri uri) {
        return newInstance(uri, null);
    }

    public static SampleRemindersEditFragment newInstance(final Uri uri, final SampleReminder defaultReminder) {
        final SampleRemindersEditFragment fragment = BaseFragment.setupInstance(new SampleRemindersEditFragment(), uri, true);
        if (defaultReminder != null) {
            // getArguments is used without a null check, so setupInstance must already have
            // attached an arguments bundle.
            fragment.getArguments().putParcelable(KEY_DEFAULT_REMINDER, defaultReminder);
        }
        return fragment;
    }

    // ------------------------------------------------------------------------------------------
    // Private methods
    // ------------------------------------------------------------------------------------------

    private SampleReminder getDefaultReminder() {
        // Returns null when newInstance got no default reminder.
        return getArguments().getParcelable(KEY_DEFAULT_REMINDER);
    }

    private boolean isSyncable() {
        return UiUtils.allowNetworkEdition();
    }

    private void trackUpdate(final String type) {

        final JSONObject metaData = new JSONObject();
        // Metadata carries the tracker type and the URI's source; the event name passed in says
        // whether an item was added, edited or removed.
        Analytics.put(metaData, "Tracking Type", mTracker.getType());
        Analytics.put(metaData, "Source", ModuleUri.getSource(getUri()));

        Analytics.getInstance().trackModuleEvent(type, "Tracking reminder", metaData);
    }

    // ------------------------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------------------------

    public long mPersonId;
    public Tracker mTracker;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri uri = getUri();
        mPersonId = ModuleUri.getPersonId(uri);
        // The tracker is looked up by the URI's entity id string; fillCache leaves the cache empty
        // when it is null.
        mTracker = TrackingRegistry.getInstance().getTracker(ModuleUri.getEntityIdString(uri));
    }

    @Override
    public SampleRemindersEdit createCache() {
        return new SampleRemindersEdit();
    }

    @Override
    public SampleReminder createReminder() {
        final SampleReminder reminder = SampleReminder.create(mPersonId);
        // Setting the tracker type on the new reminder lets fillCache's person-and-type query find
        // it once saved.
        reminder.setType(mTracker.getType());
        return reminder;
    }

    @Override
    public boolean ensureAction(final SampleRemindersEdit cache, final Action action) {
        // The single-argument form shows the no-network toast when the action is refused.
        return ensureAction(cache, action, true);
    }

    @Override
    public void fillCache(final SampleRemindersEdit cache) throws Exception {
        // Clearing first keeps a reload from leaving stale entries in the cache.
        cache.clear();
        if (mTracker != null) {
            final SampleReminderDao sampleReminderDao = (SampleReminderDao)content().getBaseDao(SampleReminder.class);
            final List<SampleReminder> reminders = sampleReminderDao.queryBuilder()
                                                                    .where()
                                                                    .eq("person_local_id", mPersonId)
                                                                    .and()
                                                                    .eq("type", mTracker.getType())
                                                                    .and()
                                                                    .eq("is_deleted", false)
                                                                    .query();
            if (reminders != null && !reminders.isEmpty()) {
                for (final SampleReminder reminder : reminders) {
                    // isReminderExists always returns false here, so every queried reminder is
                    // added.
                    if (!isReminderExists(cache, reminder)) {
                        cache.put(reminder, new State(State.Operation.UNCHANGED));
                    }
                }
            }
            else if (isSyncable()) {
                final SampleReminder defaultReminder = getDefaultReminder();
                if (defaultReminder != null) {
                    cache.put(defaultReminder, new State(State.Operation.CREATED));
                }
            }
        }
    }

    @Override
    public int resolveColorFromAction(final Context context, final SampleRemindersEdit cache, final Action action) {
        int color;
        // Passing false checks permission without showing the toast. A disallowed action is shown
        // in grey_500; an allowed one gets the accent color for ordinal 0, the primary color for
        // ordinals 1 to 3, and 0 for any other.
        if (ensureAction(cache, action, false)) {
            switch (action.ordinal()) {
                case 0:
                    color = CareDroidTheme.getInstance().getColorAccent();
                    break;
                case 1:
                case 2:
                case 3:
                    color = CareDroidTheme.getInstance().getPrimaryColor();
                    break;
                default:
                    color = 0;
                    break;
            }
        }
        else {
            color = context.getResources().getColor(R.color.grey_500);
        }
        return color;
    }

    @Override
    public boolean resolveRemindersModifications(final Tracker extra, final boolean consolidateFirst) throws Exception {

        boolean resolved = false;
        final SampleRemindersEdit cache = mRemindersLoader == null ? null : mRemindersLoader.getEditCache();
        // The null check short-circuits before cache.isEmpty, so with no loader nothing is written
        // and false is returned.
        if (mRemindersLoader != null && !cache.isEmpty()) {

            if (consolidateFirst) {
                cache.consolidate();
            }

            final Content content = Content.get();
            final SampleReminderDao sampleReminderDao = (SampleReminderDao)content.getSyncableDao(SampleReminder.class, false);

            for (final Map.Entry<SampleReminder, State> entry : cache.entrySet()) {

                final SampleReminder reminder = entry.getKey();
                // Ordinals: 1 = created, 2 = edited, 3 = deleted
                final int operation = entry.getValue().getOperation().ordinal();
                // Any other ordinal matches no case and leaves the row untouched and resolved
                // unchanged.
                switch (operation) {

                    case 3:
                        // Deletion is soft: the matching row by id gets is_deleted true and
                        // is_draft false instead of being removed.
                        final UpdateBuilder<SampleReminder, Long> updateBuilder = sampleReminderDao.updateBuilder();
                        updateBuilder.updateColumnValue("is_draft", false);
                        updateBuilder.updateColumnValue("is_deleted", true)
                                     .where()
                                     .idEq(sampleReminderDao, reminder);
                        updateBuilder.update();
                        trackUpdate("Item removed");
                        resolved = true;
                        break;

                    case 1:
                        // New reminders are flagged new, stamped with the current UTC time and set
                        // to start at the start of today in the person's time zone before
                        // createOrUpdate writes them.
                        reminder.setIsNew(true);
                        reminder.setCreatedAt(DateUtils.getTimeNowUTCStr());
                        reminder.setStartsAt(DateUtils.getServerDateTimeAtStartOfDay(mRemindersLoader.getPersonSettings().getTimeZone()));
                        sampleReminderDao.createOrUpdate(reminder);
                        trackUpdate("Item added");
                        resolved = true;
                        break;

                    case 2:
                        // Edits are flagged dirty and their start is reset to the start of today
                        // in the person's time zone.
                        reminder.setIsDirty(true);
                        reminder.setStartsAt(DateUtils.getServerDateTimeAtStartOfDay(mRemindersLoader.getPersonSettings().getTimeZone()));
                        sampleReminderDao.createOrUpdate(reminder);
                        trackUpdate("Item edited");
                        resolved = true;
                        break;
                }
            }

            if (resolved) {
                // One change notification is sent after the loop, and only if at least one row was
                // written.
                content.getSyncableDao(SampleReminder.class, true).notifyContentChanges();
            }
        }

        return resolved;
    }

    public boolean ensureAction(final SampleRemindersEdit cache, final Action action, final boolean displayWarning) {
        final boolean allowed = isSyncable();
        // Refusal depends only on network editing; the cache and action are not inspected.
        if (!allowed && displayWarning) {
            CareDroidToast.showText(getActivity(), R.string.module_tracking_sample_reminders_edit_no_network, CareDroidToast.Style.ALERT);
        }
        return allowed;
    }

    @Override
    public boolean isReminderExists(final SampleRemindersEdit cache, final SampleReminder referenceReminder) {
        return false; // default implementation => nothing
    }
}
