/*
 * Holds one reminder's schedule (hour and minute, a time-zone id, an optional RRULE and a start
 * date) and turns it into the next instant the alarm should fire. calculateTriggerTime moves the
 * reference time into the alarm's zone. A one-time alarm is then placed on its start date, while a
 * DAILY or WEEKLY rule goes to calculateTriggerOccurrence with a resolver. That resolver supplies
 * the frequency's instances, its period unit and the count of elapsed periods. The object
 * round-trips through Gson using the @SerializedName keys, and an opaque extra string carries a
 * payload that notification builders deserialize.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.Weeks;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Represents a scheduled alarm for a reminder, optionally recurring by an RRULE.
 */
@SuppressLint("DefaultLocale")
public class Alarm implements Comparable<Object> {

    @SuppressWarnings("unused")
    public static final String TAG = Alarm.class.getSimpleName();
    /**
     * Both factory methods create alarms with this id.
     */
    public static long INVALID_ID = 0;

    @SuppressWarnings("unused")
    @SerializedName("id")
    public long mId;
    @SuppressWarnings("unused")
    @SerializedName("hour")
    public int mHour;
    @SuppressWarnings("unused")
    @SerializedName("minutes")
    public int mMinutes;
    @SuppressWarnings("unused")
    @SerializedName("entity_id")
    public String mEntityId;
    @SuppressWarnings("unused")
    @SerializedName("rrule")
    public String mRrule;
    @SuppressWarnings("unused")
    @SerializedName("starts_at")
    public String mStartsAt;
    @SuppressWarnings("unused")
    @SerializedName("ends_at")
    public String mEndsAt;
    /**
     * Opaque payload passed through unchanged; the one-shot notification plugin parses a
     * CustomReminder out of it.
     */
    @SuppressWarnings("unused")
    @SerializedName("extra")
    public String mExtra;
    @SuppressWarnings("unused")
    @SerializedName("last_trigger_time")
    public long mLastTriggerTime;
    @SuppressWarnings("unused")
    @SerializedName("snoozed_trigger_time")
    public long mSnoozedTriggerTime;
    @SuppressWarnings("unused")
    @SerializedName("is_snoozed")
    public boolean mIsSnoozed;
    @SuppressWarnings("unused")
    @SerializedName("timezone")
    public String mTimeZone;
    @SuppressWarnings("unused")
    @SerializedName("trigger_time")
    public long mTriggerTime;
    @SuppressWarnings("unused")
    @SerializedName("requestCode")
    public int mRequestCode;
    @SuppressWarnings("unused")
    @SerializedName("alarm_hash")
    public int mAlarmHash;

    public boolean mEnableLog;

    public Alarm(long id, int hour, int minute, String entityId, String rrule, String startsAt, String timeZone, String extra) {
        this.mId = id;
        this.mHour = hour;
        this.mMinutes = minute;
        this.mEntityId = entityId;
        this.mRrule = rrule;
        this.mStartsAt = startsAt;
        this.mTimeZone = timeZone;
        this.mExtra = extra;
    }

    public int getNotificationId() {
        // Long.hashCode folds the high and low 32 bits together with XOR, so a non-negative id
        // below 2^31 maps to itself (id 42 gives 42), while larger ids can collide.
        return Long.valueOf(mId).hashCode();
    }

    public boolean isRecurrent() {
        // A null or empty rule means a one-time alarm; only the start date and hour/minute then
        // decide the trigger.
        return !TextUtils.isEmpty(mRrule);
    }

    @NonNull
    public static Alarm create(@NonNull Reminder remindable, String timeZone) {
        String time = remindable.getRemindAt();
        DateTime remindAt = null;
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");
            formatter.withZoneUTC();
            // Parsing "07:30" gives hour 7 and minute 30; only those two fields are copied into
            // the alarm.
            remindAt = formatter.parseDateTime(time);
        } catch (Exception e) {
            // A malformed time is reported and then rethrown as IllegalArgumentException, so
            // callers never get an alarm with a made-up hour.
            CareDroidBugReport.report("Failed to parse time for alarm", e);
            throw new IllegalArgumentException("Invalid remind-at time: " + time, e);
        }

        return new Alarm(INVALID_ID,
                remindAt.getHourOfDay(),
                remindAt.getMinuteOfHour(),
                remindable.getId(),
                remindable.getRRule(),
                remindable.getStartsAt(),
                timeZone,
                remindable.getExtra());
    }

    /**
     * Alarm at a "HH:mm" time on the given days: a repeating set becomes a weekly rule, a single
     * day a one-time alarm on the next such day.
     */
    @NonNull
    public static Alarm create(@NonNull String remindAt, @NonNull DaysOfWeek daysOfWeek, String timeZone) {
        // Unlike the other factory, a malformed time here propagates whatever the Joda parser
        // throws. The entity id and extra are left null.
        final DateTime time = DateTimeFormat.forPattern("HH:mm").parseDateTime(remindAt);
        return new Alarm(INVALID_ID,
                time.getHourOfDay(),
                time.getMinuteOfHour(),
                null,
                daysOfWeek.toRRule(),
                daysOfWeek.nextStartsAt(time.getHourOfDay(), time.getMinuteOfHour(), timeZone),
                timeZone,
                null);
    }

    /**
     * Abstracts what differs between recurrence frequencies: the candidate instances in the
     * current period, how long one period is, and how many whole periods lie between the start
     * date and the reference time.
     */
    public interface OccurrenceResolver {

        List<DateTime> obtainOccurrenceInstances(@NonNull EventRecurrence eventRecurrence, @NonNull DateTime now);

        Period obtainPeriod(int timeSinceTrigger);

        int obtainTimeSinceStartsAt(EventRecurrence eventRecurrence, DateTime startsAt, DateTime now);
    }

    /**
     * The second parameter is the reference time; calculateTriggerTime passes the current moment
     * already moved into the alarm's zone, not a start of day.
     */
    public final long calculateTriggerOccurrence(@NonNull EventRecurrence eventRecurrence,
                                                 @NonNull DateTime startOfDayAtSpecifiedTrigger, OccurrenceResolver resolver) {
        String recurFreq = eventRecurrence.freqToString();
        DateTime startsAtTime = getStartsAtTime(startOfDayAtSpecifiedTrigger);
        String.format("Alarm start: %s | Remind: %02d:%02d | Today: %s",
                startsAtTime.toString(), mHour, mMinutes, startOfDayAtSpecifiedTrigger.toString());
        int interval = eventRecurrence.interval;
        // An RRULE with no INTERVAL is treated as every period.
        if (interval == 0) {
            interval = 1;
        }

        int timeSinceStart =
                resolver.obtainTimeSinceStartsAt(eventRecurrence, startsAtTime, startOfDayAtSpecifiedTrigger);
        // The offset tells whether the current period is an active one. For example, with interval
        // 2 and 3 periods since start, the offset is 1, so this period is skipped.
        int offset = timeSinceStart % interval;
        String.format("Frequency: %s | Time since starts at: %d | Interval: %d | Offset = %d",
                recurFreq, timeSinceStart, interval, offset);

        List<DateTime> instances = resolver.obtainOccurrenceInstances(eventRecurrence,
                startOfDayAtSpecifiedTrigger);
        // A negative count means the start date lies ahead. For example, a daily alarm starting 3
        // days out has today's instance pushed 3 days forward, and the offset is forced to 0 so
        // that shifted instance can be chosen.
        if (timeSinceStart < 0) {
            // The alarm starts in the future: shift every instance forward to the start period
            List<DateTime> shiftedInstances = new ArrayList<>();
            Period period = resolver.obtainPeriod(Math.abs(timeSinceStart));
            for (DateTime originalInstance : instances) {
                shiftedInstances.add(originalInstance.plus(period));
            }
            instances = shiftedInstances;
            offset = 0;
        }
        // Requires at least one instance; a weekly rule with no BYDAY entries supplies the
        // starts-at weekday.
        DateTime startOfPeriod = instances.get(0);
        long time = -1;
        // The first instance in list order that is after both the start date and the reference
        // time wins, but only in an active period. For weekly rules the list follows BYDAY order,
        // not time order.
        for (DateTime instance : instances) {
            if (instance.isAfter(startsAtTime) && instance.isAfter(startOfDayAtSpecifiedTrigger) && offset == 0) {
                time = instance.getMillis();
                break;
            }
        }

        if (time == -1) {
            // In an inactive period, jump to the next active one. With interval 2 and offset 1,
            // the result is one period after the first instance; with offset 0 (all of today's
            // instances have passed), it is a full interval later.
            if (offset != 0) {
                interval = interval - offset;
            }

            String.format("Trigger time isn't due this period. New period=%d",
                    interval);

            // For example, a daily alarm at 09:00 checked at 10:00 has today's 09:00 instance
            // already past, so the result is tomorrow at 09:00.
            DateTime computedTime = startOfPeriod.plus(resolver.obtainPeriod(interval));
            time = computedTime.getMillis();
        }

        // Modify trigger time based on timezone.
        final DateTimeZone dateTimeZone = DateTimeZone.forID(mTimeZone);
        DateTime computedDateTime = new DateTime(time).withZone(dateTimeZone);
        int hour = computedDateTime.hourOfDay().get();
        // If the computed instant shows a different wall-clock hour in the alarm's zone, it is
        // shifted by whole hours so it reads mHour (10:xx with mHour 9 moves back one hour).
        // Minutes are left as they are.
        if (hour != mHour) {
            // only adjust when the expected hour exists in the target timezone (not skipped by a DST gap)
            if (!dateTimeZone.isLocalDateTimeGap(computedDateTime.toLocalDateTime().withHourOfDay(mHour))) {
                // modify the time to match the expected hour
                time = computedDateTime.plusHours(mHour - hour).getMillis();
            }
        }
        return time;
    }

    /**
     * Calculates and returns the trigger time.
     * Default starting DateTime is now.
     *
     * @return The trigger time.
     */
    public DateTime calculateTriggerTime() {
        return calculateTriggerTime(DateTime.now());
    }

    /**
     * Calculates and returns the trigger time.
     * Given a starting DateTime.
     *
     * @param startingTime The starting DateTime.
     * @return The trigger time.
     */
    public DateTime calculateTriggerTime(DateTime startingTime) {
        long triggerTime = 0;
        DateTime now = startingTime;
        // All later calendar arithmetic is done in the alarm's own zone, so days and weeks are
        // counted by its local dates.
        now = now.withZone(DateTimeZone.forID(mTimeZone));
        String recurFreq = "NO_RECURRENCE";
        if (isRecurrent()) {
            EventRecurrence eventRecurrence = EventRecurrence.obtain(mRrule);
            recurFreq = eventRecurrence.freqToString();
            switch (eventRecurrence.freq) {
                case EventRecurrence.DAILY:
                    triggerTime = calculateTriggerOccurrence(eventRecurrence, now, new OccurrenceResolver() {
                        @Override
                        public List<DateTime> obtainOccurrenceInstances(@NonNull EventRecurrence eventRecurrence, @NonNull DateTime now) {
                            List<DateTime> instances = new ArrayList<>();
                            // A daily rule has exactly one candidate per period: today's local
                            // date at the alarm's hour and minute.
                            instances.add(getRemindAt(now));
                            return instances;
                        }

                        @Override
                        public Period obtainPeriod(int timeSinceTrigger) {
                            return Period.days(timeSinceTrigger);
                        }

                        @Override
                        public int obtainTimeSinceStartsAt(EventRecurrence eventRecurrence, DateTime startsAt, DateTime now) {
                            // Counting between start-of-day values counts calendar days, so 23:00
                            // yesterday and 01:00 today are one day apart.
                            return Days.daysBetween(startsAt.withTimeAtStartOfDay(), now.withTimeAtStartOfDay()).getDays();
                        }
                    });
                    break;
                case EventRecurrence.WEEKLY:
                    triggerTime = calculateTriggerOccurrence(eventRecurrence, now, new OccurrenceResolver() {
                        @Override
                        public List<DateTime> obtainOccurrenceInstances(@NonNull EventRecurrence eventRecurrence, @NonNull DateTime now) {
                            List<DateTime> instances = new ArrayList<>();
                            DateTime remindAt = getRemindAt(now);
                            Calendar calendar = DateUtils.getCalendarFromDateTime(remindAt);
                            // Setting DAY_OF_WEEK keeps the Calendar in the same week as the
                            // remind time, so each BYDAY entry yields that weekday of the current
                            // week at the alarm's time.
                            for (int i = 0; i < eventRecurrence.bydayCount; i++) {
                                calendar.set(Calendar.DAY_OF_WEEK,
                                        EventRecurrence.getDayRecurrenceByDay(eventRecurrence.byday[i]));
                                DateTime scheduleDate = new DateTime(calendar.getTimeInMillis());
                                instances.add(scheduleDate);
                            }
                            if (eventRecurrence.bydayCount == 0) {
                                // Joda numbers Monday 1 through Sunday 7, while Calendar numbers
                                // Sunday 1 through Saturday 7; % 7 + 1 converts between them
                                // (Monday 1 becomes 2, Sunday 7 becomes 1).
                                calendar.set(Calendar.DAY_OF_WEEK, getStartsAtTime(now).getDayOfWeek() % 7 + 1);
                                instances.add(new DateTime(calendar.getTimeInMillis()));
                            }

                            return instances;
                        }

                        @Override
                        public Period obtainPeriod(int timeSinceTrigger) {
                            return Period.weeks(timeSinceTrigger);
                        }

                        @Override
                        public int obtainTimeSinceStartsAt(EventRecurrence eventRecurrence, DateTime startsAt,
                                                           DateTime now) {
                            LocalDate startOfWeek = DateUtils.getFirstDateOfWeek(startsAt.toLocalDate());
                            LocalDate currentTimeStartOfWeek = DateUtils.getFirstDateOfWeek(now.toLocalDate());
                            // Both dates are first moved to the first date of their week, so only
                            // whole calendar weeks are counted, whatever the weekday of the start.
                            return Weeks.weeksBetween(startOfWeek, currentTimeStartOfWeek).getWeeks();
                        }
                    });
                    break;
                default:
                    // Other frequencies are only reported; triggerTime stays 0, so the returned
                    // DateTime is the epoch.
                    CareDroidBugReport.report(new IllegalStateException("Specified recurrence is not supported yet : " + mRrule));
                    break;
            }
        } else {
            final DateTimeZone dateTimeZone = DateTimeZone.forID(mTimeZone);
            // The start date (or today when none is set) gets the alarm's hour and minute as wall
            // time in its zone. The result is not compared with the reference time, so a past
            // start date gives a past instant.
            triggerTime = new LocalDateTime(getStartsAtTime(now).withTimeAtStartOfDay())
                    .withHourOfDay(mHour)
                    .withMinuteOfHour(mMinutes)
                    .withSecondOfMinute(0)
                    .withMillisOfSecond(0)
                    .toDateTime(DateTimeZone.UTC)
                    .withZoneRetainFields(dateTimeZone)
                    .getMillis();
        }

        if (triggerTime == -1) {
            // The value is only reported; it is still wrapped and returned.
            CareDroidBugReport.report(new IllegalStateException("Invalid trigger time (-1) alarm=" + toString()));
        }

        DateTime computedTime = new DateTime(triggerTime);
        String.format("%s trigger time=%d\nAlarm timezone: %s\nLocal : %s\nAt timezone: %s",
                recurFreq, triggerTime, mTimeZone,
                DateUtils.getDateStampFromMillisInUtc(triggerTime).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())),
                new DateTime(triggerTime).withZone(DateTimeZone.UTC).withZone(DateTimeZone.forID(mTimeZone))
        );
        return computedTime;
    }

    public void setSnoozed(boolean snoozed) {
        mIsSnoozed = snoozed;
        // Clearing the snooze also zeroes the snoozed time. Setting it leaves the previously
        // stored time in place.
        if (!mIsSnoozed) {
            mSnoozedTriggerTime = 0;
        }
    }

    public DateTime getRemindAt(DateTime now) {
        final DateTimeZone dateTimeZone = DateTimeZone.forID(mTimeZone);
        // Keeps the reference time's local date and replaces the time with mHour:mMinutes:00.000.
        // Building it in UTC and then retaining fields in the alarm's zone makes that wall-clock
        // time, not the instant, what is preserved.
        return new LocalDateTime(now)
                .withHourOfDay(mHour)
                .withMinuteOfHour(mMinutes)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .toDateTime(DateTimeZone.UTC)
                .withZoneRetainFields(dateTimeZone);
    }

    public DateTime getStartsAtTime(DateTime now) {
        // Without a start date, the alarm counts as starting at midnight today in its own zone.
        if (TextUtils.isEmpty(mStartsAt)) {
            DateTime startingTime = new DateTime(now);
            startingTime = startingTime.withZone(DateTimeZone.forID(mTimeZone));
            startingTime = startingTime.withTimeAtStartOfDay();
            return new DateTime(startingTime);
        }

        DateTimeFormatter formatter = ISODateTimeFormat.dateTimeParser();
        // Only the date part of the stored ISO text is kept; any time or offset in it is dropped
        // before midnight in the alarm's zone is taken.
        LocalDate localDate = formatter.parseLocalDate(mStartsAt);
        return localDate.toDateTimeAtStartOfDay(DateTimeZone.forID(mTimeZone));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Alarm{");
        sb.append("mId=").append(mId);
        sb.append(", mHour=").append(mHour);
        sb.append(", mMinutes=").append(mMinutes);
        sb.append(", mEntityId='").append(mEntityId).append('\'');
        sb.append(", mRrule='").append(mRrule).append('\'');
        sb.append(", mStartsAt='").append(mStartsAt).append('\'');
        sb.append(", mEndsAt='").append(mEndsAt).append('\'');
        sb.append(", mLastTriggerTime=").append(mLastTriggerTime);
        sb.append(", mSnoozedTriggerTime=").append(mSnoozedTriggerTime);
        sb.append(", mTimeZone='").append(mTimeZone).append('\'');
        sb.append(", mIsSnoozed=").append(mIsSnoozed);
        sb.append(", mTriggerTime=").append(mTriggerTime);
        sb.append(", mRequestCode=").append(mRequestCode);
        sb.append(", mAlarmHash=").append(mAlarmHash);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone; two alarms with the same id are equal even when their
        // schedules differ.
        return !(o == null || mId != ((Alarm) o).mId);
    }

    @Override
    public int compareTo(Object another) {
        // Ordering is by next trigger time, and each comparison recomputes both alarms'
        // recurrences from the current clock.
        DateTime firstTrigger = calculateTriggerTime();
        Alarm anotherAlarm = (Alarm) another;
        DateTime secondTrigger = anotherAlarm.calculateTriggerTime();
        return firstTrigger.compareTo(secondTrigger);
    }

    public String serialize() {
        final Gson gson = GsonFactory.getInternalTypeFactory();
        return gson.toJson(this, Alarm.class);
    }

    /**
     * Converts the specified json string into an {@link Alarm} reference
     *
     * @param json A non-null json document of this object
     * @return The new instance.
     */
    public static Alarm deserialize(@NonNull String json) {
        final Gson gson = GsonFactory.getInternalTypeFactory();
        // Primitives.wrap returns Alarm.class itself here, so this is a checked cast of Gson's
        // result to Alarm.
        return Primitives.wrap(Alarm.class).cast(gson.fromJson(json, (Type) Alarm.class));
    }
}
