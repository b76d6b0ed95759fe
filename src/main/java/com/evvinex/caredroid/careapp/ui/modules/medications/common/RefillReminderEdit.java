/*
 * Holds the pending edit of a medication's refill reminder, which is a calendar event linked to
 * the medication, together with the operation to apply when it is saved. A caller first sets the
 * medication, which every check and createOrUpdateRefillReminder dereference, and optionally the
 * existing event. It then reads getDate and getTime to prefill an editor. Finally it calls
 * createOrUpdateRefillReminder or deleteRefillReminder, both of which update mCalendarEvent and
 * mState.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.content.Context;
import android.text.TextUtils;


import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class RefillReminderEdit {

    public final Context mContext;
    public CalendarEvent mCalendarEvent;
    public Medication mMedication;
    /**
     * Pending operation: CREATED for an event built here, UPDATED or DELETED for an existing one,
     * and UNCHANGED when nothing is pending.
     */
    public State.Operation mState = State.Operation.UNCHANGED;

    public RefillReminderEdit(final Context context) {
        super();
        mContext = context;
    }

    public CalendarEvent getCalendarEvent() {
        return mCalendarEvent;
    }

    public void setCalendarEvent(final CalendarEvent calendarEvent) {
        this.mCalendarEvent = calendarEvent;
    }

    public Medication getMedication() {
        return mMedication;
    }

    public void setMedication(final Medication medication) {
        this.mMedication = medication;
    }

    public boolean isRefillReminderSet() {
        // A reminder marked DELETED counts as unset even though the event object is still held.
        return mCalendarEvent != null && mState != State.Operation.DELETED;
    }

    public boolean isEditionAllowed() {
        return isMedicationActive() && this.isMedicationSynced() && isCalendarEventSynced() && UiUtils.allowNetworkEdition();
    }

    public boolean isMedicationActive() {
        return mMedication.isActive();
    }

    public boolean isMedicationSynced() {
        return !TextUtils.isEmpty(mMedication.getId()) && !mMedication.isDirty();
    }

    public boolean isCalendarEventSynced() {
        // Having no event at all counts as synced, so a medication without a refill reminder can
        // still get one.
        return mCalendarEvent == null || (!mCalendarEvent.isDirty() && !mCalendarEvent.isNew());
    }

    public LocalDate getDate() {

        // Without an event, the suggested date is one month from today; with one, it is the
        // event's start date. getTime likewise falls back to the current time.
        LocalDate date = LocalDate.now().withFieldAdded(DurationFieldType.months(), 1);

        if (mCalendarEvent != null) {
            final DateTime startDate = DateUtils.getDateTimeFromTimestamp(mCalendarEvent.getStartsAt());
            date = startDate.toLocalDate();
        }

        return date;
    }

    public LocalTime getTime() {

        LocalTime time = LocalTime.now();

        if (mCalendarEvent != null) {
            final DateTime startDate = DateUtils.getDateTimeFromTimestamp(mCalendarEvent.getStartsAt());
            time = startDate.toLocalTime();
        }

        return time;
    }

    public void createOrUpdateRefillReminder(final LocalDate date, final LocalTime time, final String rRule, final String remarks) {

        // The start combines the given time and date in the default zone of new DateTime(). The
        // event always lasts one hour, for example from 09:30 to 10:30.
        final DateTime startDateTime = new DateTime().withTime(time).withDate(date);
        final DateTime endDateTime = startDateTime.plusHours(1); // one hour duration

        final String startAt = DateUtils.getTimestampFromMillis(startDateTime.getMillis());
        final String endAt = DateUtils.getTimestampFromMillis(endDateTime.getMillis());

        // Calendar event exists and is linked to the medication

        if (mMedication.getLinks().haveRefillReminderLink() && mCalendarEvent != null) {

            final String originalRRule = mCalendarEvent.getRRule();

            final EventRecurrence originalEventRecurrence = new EventRecurrence();
            final EventRecurrence newEventRecurrence = new EventRecurrence();

            if (!TextUtils.isEmpty(originalRRule)) {
                EventRecurrenceUtils.parseRRule(originalEventRecurrence, originalRRule);
            }

            if (!TextUtils.isEmpty(rRule)) {
                EventRecurrenceUtils.parseRRule(newEventRecurrence, rRule);
            }

            // Rules are compared after parsing, so a differently written but equal rule is not a
            // change. An empty rule leaves its EventRecurrence unparsed, so two empty rules
            // compare equal.
            final boolean hasRRuleChanged = !originalEventRecurrence.equals(newEventRecurrence);
            final boolean hasStartsChanged = !TextUtils.equals(mCalendarEvent.getStartsAt(), startAt);
            final boolean hasEdited = !TextUtils.equals(mCalendarEvent.getDescription(), remarks);

            // Set the state of the cache to update

            if (hasRRuleChanged || hasStartsChanged || hasEdited || mState == State.Operation.DELETED) {
                // Saving again a reminder that is marked DELETED turns it back to UPDATED even
                // when nothing else changed. When nothing changed and it is not deleted, the state
                // is left as it was.
                mState = State.Operation.UPDATED;
                mCalendarEvent.setRefillReminderLinkChanged(true);
            }
        }

        // Calendar event does not exists yet

        else {
            // Taken when the medication has no refill link or no event is held. The new event
            // belongs to the medication's person, is linked by the medication's server id, and is
            // titled from the medication's name.
            mState = State.Operation.CREATED;
            mCalendarEvent = CalendarEvent.create(mMedication.getPersonLocalId());
            mCalendarEvent.setRefillReminderLink(mMedication.getId());
            mCalendarEvent.setRefillReminderLinkChanged(true);
            mCalendarEvent.setAuthorId(SessionController.getInstance().getPersonId());
            mCalendarEvent.setPersonId(mMedication.getPersonId());
            mCalendarEvent.setCreatedAt(DateUtils.getTimeNowUTCStr());
            mCalendarEvent.setTitle(mContext.getString(R.string.module_medication_refill_med_name_prefix, mMedication.getName()));
        }

        // These fields are written in both branches, so the held event always ends up with the
        // given values. computeTimeMetaDatas runs after the start and end are set.
        mCalendarEvent.setStartsAt(startAt);
        mCalendarEvent.setEndAt(endAt);
        mCalendarEvent.computeTimeMetaDatas();
        mCalendarEvent.setRRule(rRule);
        mCalendarEvent.setDescription(remarks);
        mCalendarEvent.setReminder1(0);
    }

    public void deleteRefillReminder() {

        // An event that was only created here and never saved is simply dropped. An existing one
        // is kept and marked DELETED so its removal can be applied when saving.
        if (mState == State.Operation.CREATED) {
            mCalendarEvent = null;
            mState = State.Operation.UNCHANGED;
        }
        else {
            mState = State.Operation.DELETED;
        }
    }

}
