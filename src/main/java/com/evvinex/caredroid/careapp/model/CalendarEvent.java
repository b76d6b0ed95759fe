/*
 * A calendar event model that is stored as a database row, converted to and from JSON, and passed
 * between Android components as a Parcelable. The static position methods lay out one list of
 * events into side-by-side columns. Each event gets a column index, and every event in an
 * overlapping group gets that group's column count. computeTimeMetaDatas turns the start and end
 * strings into the millisecond, minute and Julian-day fields that the layout reads. Responsible
 * people are kept as a JSON string inside the event. QueryMap is a JSON-backed string map that
 * refuses null keys.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "calendar_events", daoClass = CalendarEventDao.class)
public class CalendarEvent extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String TYPE_NORMAL = "CalendarEvent";
    public static final String TYPE_RECURRING = "RecurringEventInstance";

    public static final String DELETE_ONE = "delete_one";
    public static final String DELETE_ALL = "delete_all";
    public static final String UPDATE_ONE = "update_one";
    public static final String UPDATE_ALL = "update_all";

    /**
     * Runs the column layout twice: once for timed events and once for all-day events.
     * drawAsAllday puts each event in exactly one pass, so the two passes never write the same
     * event. A null list is ignored.
     */
    public static  void computePositions(ArrayList<CalendarEvent> allDayEvents, long minimumDurationMillis) {
        if (allDayEvents == null) {
            return;
        }

        // Compute the positions
        doComputePositions(allDayEvents,  minimumDurationMillis, false);
        // The all-day pass keeps its own active list and column mask, so all-day columns start
        // again from 0, apart from the timed columns.
        doComputePositions(allDayEvents,  minimumDurationMillis, true);
    }

    // Assigns each event a column and gives every overlapping group its column count;
    // timed and all-day events are laid out in separate passes.
    public static void doComputePositions(ArrayList<CalendarEvent> eventsList, long minDurationMillis, boolean doAlldayEvents) {
        // activeList holds events that still overlap the current one. groupList holds every event
        // of the current cluster, meaning all events linked by overlaps since activeList was last
        // empty, and they all share one maxColumns value.
        final ArrayList<CalendarEvent> activeList = new ArrayList<>();
        final ArrayList<CalendarEvent> groupList = new ArrayList<>();

        // Bit i of colMask is set while an active event holds column i. Because it is a 64-bit
        // long, at most 64 distinct columns exist.
        long colMask = 0;
        int maxCols = 0;
        // A negative minimum is treated as 0, so the Math.max in removeNonAlldayActiveEvents falls
        // back to each event's real duration.
        long minimumDurationMillis = minDurationMillis;
        if (minimumDurationMillis < 0) {
            minimumDurationMillis = 0;
        }
        for (CalendarEvent event : eventsList) {
            // Events of the other kind are skipped here; the other pass lays them out.
            if (event.drawAsAllday() != doAlldayEvents) {
                continue;
            }

            // First drop every active event that ends before this one starts and free its column
            // bit. This must happen before the empty check and the column search.
            if (!doAlldayEvents) {
                colMask = removeNonAlldayActiveEvents(event, activeList.iterator(), minimumDurationMillis, colMask);
            } else {
                colMask = removeAlldayActiveEvents(event, activeList.iterator(), colMask);
            }

            // If nothing is still active, the previous cluster is finished: every member gets its
            // peak column count, and the mask and counters reset. For the first event groupList is
            // empty, so only the reset happens.
            if (activeList.isEmpty()) {
                for (CalendarEvent ev : groupList) {
                    ev.setMaxColumns(maxCols);
                }
                maxCols = 0;
                colMask = 0;
                groupList.clear();
            }

            // Takes the first clear bit of the mask as this event's column. For example, if active
            // events hold columns 0 and 2 (mask 0b101), the event gets column 1. Since the set
            // bits number one fewer than the new active size, the column stays below maxCols
            // unless clipping happens.
            int col = Calendars.findFirstZeroBit(colMask);
            // A result of 64 means all 64 bits are set. The event is then put in column 63 and
            // shares it with the event already there.
            if (col == 64) {
                // Overflow, clip it
                col = 63;
            }
            // Marks the column as taken so later overlapping events choose a different one.
            colMask |= (1L << col);

            event.setColumn(col);
            activeList.add(event);
            groupList.add(event);

            // maxCols tracks the largest number of events that were active at the same time in
            // this cluster, which is the width the cluster is divided into.
            final int len = activeList.size();
            if (maxCols < len) {
                maxCols = len;
            }
        }
        // Closes the last cluster. Inside the loop a cluster is only closed when a later event
        // finds nothing active, so without this the final group would keep stale maxColumns
        // values.
        for (CalendarEvent ev : groupList) {
            ev.setMaxColumns(maxCols);
        }
    }

    /**
     * All-day overlap is judged by Julian day. An active event is removed only if its end day is
     * strictly before the new event's start day. So an event ending on day D still overlaps one
     * starting on day D, and they get different columns. Removed events free their column bit in
     * the returned mask.
     */
    public static long removeAlldayActiveEvents(CalendarEvent event, Iterator<CalendarEvent> iter, long colMask) {
        while (iter.hasNext()) {
            final CalendarEvent active = iter.next();

            if (active.getEndDay() < event.getStartDay()) {
                final int column = active.getColumn();
                colMask &= ~(1L << column);
                iter.remove();
            }
        }
        return colMask;
    }

    /**
     * Timed overlap uses an effective duration of at least minimumDurationMillis, so very short
     * events still reserve space. Example with a 30-minute minimum: an active event from 10:00 to
     * 10:05 is treated as ending at 10:30. A new event at 10:15 overlaps it and gets another
     * column. One at 10:30 satisfies end <= start, so the old event is removed and its column can
     * be reused.
     */
    public static long removeNonAlldayActiveEvents(CalendarEvent event, Iterator<CalendarEvent> iter, long minimumDurationMillis, long colMask) {
        final long start = event.getStartMillis();
        while (iter.hasNext()) {
            final CalendarEvent active = iter.next();
            final long activeDuration = active.getEndMillis() - active.getStartMillis();
            final long duration = Math.max(activeDuration, minimumDurationMillis);

            final long end = active.getStartMillis() + duration;
            if (end <= start) {
                final int column = active.getColumn();
                colMask &= ~(1L << column);
                iter.remove();
            }
        }
        return colMask;
    }

    /**
     * Builds a new local event linked to the given person's local row id.
     */
    public static CalendarEvent create(long personLocalId) {
        return new CalendarEvent(personLocalId);
    }

    /**
     * Builds an event identified by its server id, with no person link set.
     */
    public static CalendarEvent create(String serverId) {
        return new CalendarEvent(serverId);
    }

    /**
     * Same as create(long) with person local id 0, meaning no person link.
     */
    public static CalendarEvent create() {
        return create(0);
    }

    /**
     * Android uses this to rebuild events from a Parcel; reading goes through the Parcel
     * constructor below.
     */
    public static final Creator<CalendarEvent> CREATOR = new Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };

    public static final String CREATED_AT = "created_at";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String STARTS_AT = "starts_at";
    public static final String END_AT = "ends_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String LOCATION = "location";
    public static final String REMINDER_1 = "reminder1";
    public static final String REMINDER_2 = "reminder2";
    public static final String TYPE = "type";
    public static final String ZONE_AT_CREATION = "zone_at_creation";
    public static final String IS_ASSIGNMENT_REQUIRED = "assignment_required";
    public static final String IS_CUSTOMIZED_RECURRING_EVENT = "is_customized_recurring_event";
    public static final String RRULE = "rrule";
    public static final String RECURRENCE_RULE = "recurrence_rule";
    public static final String ORIGINAL_STARTS_AT = "original_starts_at";
    public static final String RECURRENT_EVENT_ACTION = "recurrent_event_action";
    public static final String RECURRING_EVENT_ID = "recurring_event_id";
    public static final String END_DAY = "end_day";
    public static final String END_TIME = "end_time";
    public static final String LAST_END_AT = "last_ends_at";
    public static final String RESPONSIBLE_PEOPLE = "responsible_people";
    public static final String START_DAY = "start_day";
    public static final String START_TIME = "start_time";
    public static final String START_MILLIS = "start_millis";
    public static final String END_MILLIS = "end_millis";
    public static final String IS_RESPONSIBLE_PERSON_CHANGED = "is_responsible_person_changed";
    public static final String IS_REFILL_REMINDER_LINK_CHANGED = "is_refill_reminders_link_changed";
    public static final String LINKS = "links";
    public static final String FOREIGN_LINK_ID = "foreign_link_id";
    public static final String PREPOPULATED_CONTENT_TAG = "prepopulated_content_tag";
    public static final String REFILL_REMINDER_LINK = "refill_reminder";
    public static final String PARTNER = "partner";
    public static final String AUTHOR_ID = "author_id";
    public static final String PERSON_ID = "beloved_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";

    @SerializedName(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    public String mAuthorId;

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    @SerializedName(DESCRIPTION)
    @DatabaseField(columnName = DESCRIPTION)
    public String mDescription;

    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;

    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;

    @SerializedName(IS_ASSIGNMENT_REQUIRED)
    @DatabaseField(columnName = IS_ASSIGNMENT_REQUIRED)
    public boolean mIsAssignmentRequired;

    @SerializedName(IS_CUSTOMIZED_RECURRING_EVENT)
    @DatabaseField(columnName = IS_CUSTOMIZED_RECURRING_EVENT)
    public boolean mIsCustomizedRecurringEvent;

    @SerializedName(LAST_END_AT)
    @DatabaseField(columnName = LAST_END_AT)
    public String mLastEndAt;

    @SerializedName(LOCATION)
    @DatabaseField(columnName = LOCATION)
    public String mLocation;

    @SerializedName(ORIGINAL_STARTS_AT)
    @DatabaseField(columnName = ORIGINAL_STARTS_AT)
    public String mOriginalStartsAt;

    @SerializedName(RRULE)
    @DatabaseField(columnName = RRULE)
    public String mRRule;

    @SerializedName(RECURRING_EVENT_ID)
    @DatabaseField(columnName = RECURRING_EVENT_ID)
    public String mRecurringEventId;

    /**
     * Holds a JSON array of ResponsiblePerson objects. It is written by setResponsiblePerson and
     * setResponsiblePeople, and parsed again on each read by getResponsiblePersonList.
     */
    @DatabaseField(columnName = RESPONSIBLE_PEOPLE)
    public String mResponsiblePeople;

    @SerializedName(TITLE)
    @DatabaseField(columnName = TITLE)
    public String mTitle;

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    public String mType;

    @DatabaseField(columnName = START_DAY)
    public int mStartDay;

    @DatabaseField(columnName = END_DAY)
    public int mEndDay;

    @DatabaseField(columnName = START_TIME)
    public int mStartTime;

    @DatabaseField(columnName = END_TIME)
    public int mEndTime;

    @DatabaseField(columnName = START_MILLIS)
    public long mStartMillis;

    @DatabaseField(columnName = END_MILLIS)
    public long mEndMillis;

    @SerializedName(STARTS_AT)
    @DatabaseField(columnName = STARTS_AT)
    public String mStartsAt;

    @SerializedName(END_AT)
    @DatabaseField(columnName = END_AT)
    public String mEndAt;

    @SerializedName(IS_RESPONSIBLE_PERSON_CHANGED)
    @DatabaseField(columnName = IS_RESPONSIBLE_PERSON_CHANGED)
    public boolean mIsResponsiblePersonChanged;

    @SerializedName(RECURRENT_EVENT_ACTION)
    @DatabaseField(columnName = RECURRENT_EVENT_ACTION)
    public String mRecurrentEventAction;

    @SerializedName(LINKS)
    @DatabaseField(columnName = LINKS)
    public CalendarEventLinks mLinks;

    @SerializedName(IS_REFILL_REMINDER_LINK_CHANGED)
    @DatabaseField(columnName = IS_REFILL_REMINDER_LINK_CHANGED)
    public boolean mIsRefillRemindersLinkChanged;

    @DatabaseField(columnName = FOREIGN_LINK_ID)
    public String mForeignLinkId;

    /**
     * The column definition adds a foreign key to persons(_id) with cascade, so deleting or
     * renumbering the person row deletes or updates this event row in the database.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references "
            + "persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;


    // *** Not stored in the database *** //

    public int mColumn;
    /**
     * Set by doComputePositions to the same value for every event in an overlapping cluster.
     * Drawing code can divide the width by it, with mColumn choosing the slot.
     */
    public int mMaxColumns;
    /**
     * Stored with full alpha by setColor; resolveColor may return a different color.
     */
    public int mColor;

    @SerializedName(REMINDER_1)
    @DatabaseField(columnName = REMINDER_1)
    public Integer mReminder1;

    @SerializedName(REMINDER_2)
    @DatabaseField(columnName = REMINDER_2)
    public Integer mReminder2;

    @SerializedName(PARTNER)
    @DatabaseField(columnName = PARTNER)
    public String mPartner;

    @SerializedName(PREPOPULATED_CONTENT_TAG)
    @DatabaseField(columnName = PREPOPULATED_CONTENT_TAG)
    public String mPrepopulatedContentTag;

    /**
     * Links to neighbouring events and the float bounds below have no database annotation. The
     * four neighbour links are not parcelled either, so they are null on an event rebuilt from a
     * Parcel.
     */
    public CalendarEvent mNextUp;
    public CalendarEvent mNextDown;
    public CalendarEvent mNextRight;
    public CalendarEvent mNextLeft;
    public float left;
    public float right;
    public float top;
    public float bottom;

    public CalendarEvent() {
    }

    public CalendarEvent(String serverId) {
        super(serverId);
    }

    public CalendarEvent(long personLocalId) {
        super(0L);
        mPersonLocalId = personLocalId;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, starting with the
     * superclass data. Adding, removing or reordering a field on one side only would shift every
     * later value.
     */
    public CalendarEvent(Parcel in) {
        super(in);
        left = in.readFloat();
        right = in.readFloat();
        top = in.readFloat();
        bottom = in.readFloat();
        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        mPersonId = in.readString();
        mDescription = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mIsAssignmentRequired = in.readByte() != 0;
        mIsCustomizedRecurringEvent = in.readByte() != 0;
        mLastEndAt = in.readString();
        mLocation = in.readString();
        mOriginalStartsAt = in.readString();
        mRRule = in.readString();
        mRecurringEventId = in.readString();
        mResponsiblePeople = in.readString();
        mTitle = in.readString();
        mType = in.readString();
        mStartDay = in.readInt();
        mEndDay = in.readInt();
        mStartTime = in.readInt();
        mEndTime = in.readInt();
        mStartMillis = in.readLong();
        mEndMillis = in.readLong();
        mStartsAt = in.readString();
        mEndAt = in.readString();
        mIsResponsiblePersonChanged = in.readByte() != 0;
        mRecurrentEventAction = in.readString();
        mLinks = in.readParcelable(CalendarEventLinks.class.getClassLoader());
        mIsRefillRemindersLinkChanged = in.readByte() != 0;
        mForeignLinkId = in.readString();
        mColumn = in.readInt();
        mMaxColumns = in.readInt();
        mColor = in.readInt();
        // Reminders are read as Serializable objects so that a null Integer survives the round
        // trip; readInt could not express "no reminder".
        mReminder1 = (Integer) in.readSerializable();
        mReminder2 = (Integer) in.readSerializable();
        mPartner = in.readString();
        mPrepopulatedContentTag = in.readString();
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getPrepopulatedContentTag() {
        return mPrepopulatedContentTag;
    }

    public void setPrepopulatedContentTag(String prepopulatedContentTag) {
        mPrepopulatedContentTag = prepopulatedContentTag;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.mLocalId;
    }

    public boolean isAssignmentRequired() {
        return mIsAssignmentRequired;
    }

    public void setIsAssignmentRequired(boolean assignmentRequired) {
        this.mIsAssignmentRequired = assignmentRequired;
    }

    public String getRecurringEventId() {
        return mRecurringEventId;
    }

    public void setRecurringEventId(String recurringEventId) {
        mRecurringEventId = recurringEventId;
    }

    public Integer getReminder1() {
        return mReminder1;
    }

    public void setReminder1(Integer reminder1) {
        mReminder1 = reminder1;
    }

    public Integer getReminder2() {
        return mReminder2;
    }

    public void setReminder2(Integer reminder2) {
        mReminder2 = reminder2;
    }

    public String getPartner() {
        return mPartner;
    }

    public void setPartner(String partner) {
        this.mPartner = partner;
    }

    /**
     * Returns null when the event has no links object, and otherwise the medication id stored in
     * the links, which may itself be null.
     */
    public String getRefillMedicationId() {
        return (mLinks == null) ? null : mLinks.mRefillReminderMedicationId;
    }

    /**
     * Any CloneNotSupportedException is swallowed, so callers receive null in that case and must
     * check for it before casting.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            // Ignored, returns null
        }
        return clone;
    }

    public void setIsCustomizedRecurringEvent(boolean isCustomizedRecurringEvent) {
        this.mIsCustomizedRecurringEvent = isCustomizedRecurringEvent;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getStartsAt() {
        return mStartsAt;
    }

    public void setStartsAt(String startsAt) {
        mStartsAt = startsAt;
    }

    public String getEndAt() {
        return mEndAt;
    }

    public void setEndAt(String endAt) {
        mEndAt = endAt;
    }

    public String getLastEndAt() {
        return mLastEndAt;
    }

    public void setLastEndAt(String lastEndAt) {
        this.mLastEndAt = lastEndAt;
    }

    public int getStartDay() {
        return mStartDay;
    }

    public void setStartDay(int startDay) {
        mStartDay = startDay;
    }

    public int getEndDay() {
        return mEndDay;
    }

    public void setEndDay(int endDay) {
        mEndDay = endDay;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public long getStartMillis() {
        return mStartMillis;
    }

    public void setStartMillis(long startMillis) {
        mStartMillis = startMillis;
    }

    public long getEndMillis() {
        return mEndMillis;
    }

    public void setEndMillis(long endMillis) {
        mEndMillis = endMillis;
    }

    public String getRRule() {
        return mRRule;
    }

    public void setRRule(String recurrenceRule) {
        mRRule = recurrenceRule;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public String getOriginalStartsAt() {
        return mOriginalStartsAt;
    }

    public void setOriginalStartsAt(String originalStartsAt) {
        mOriginalStartsAt = originalStartsAt;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public boolean isResponsiblePersonChanged() {
        return mIsResponsiblePersonChanged;
    }

    public void setResponsiblePersonChanged(boolean responsiblePersonChanged) {
        mIsResponsiblePersonChanged = responsiblePersonChanged;
    }

    /**
     * Parses the stored JSON into a new list on every call. Gson returns null for a null string,
     * so an event with no responsible people gives null rather than an empty list.
     */
    public List<ResponsiblePerson> getResponsiblePersonList() {
        return GsonFactory.getCacheFactory().fromJson(mResponsiblePeople,
                new TypeToken<List<ResponsiblePerson>>(){}.getType());
    }

    public boolean isCustomizedRecurringEvent() {
        return mIsCustomizedRecurringEvent;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Only the first entry counts as the responsible person. A null or empty list gives null.
     */
    public ResponsiblePerson getResponsiblePerson() {
        final List<ResponsiblePerson> people = getResponsiblePersonList();
        return (people != null && !people.isEmpty()) ? people.get(0) : null;
    }

    /**
     * Replaces any stored list with a one-element list. A null argument is serialized as a list
     * holding a null entry, not as no people; setNoResponsiblePeople clears the field instead.
     */
    public void setResponsiblePerson(ResponsiblePerson responsiblePerson) {
        List<ResponsiblePerson> responsiblePeople = new ArrayList<>();
        responsiblePeople.add(responsiblePerson);
        String json = GsonFactory.getCacheFactory().toJson(responsiblePeople);
        mResponsiblePeople = json;
    }

    public void setResponsiblePeople(String responsiblePeople) {
        mResponsiblePeople = responsiblePeople;
    }

    public void setNoResponsiblePeople() {
        mResponsiblePeople = null;
    }

    public String getRecurrentEventAction() {
        return mRecurrentEventAction;
    }

    public void setRecurrentEventAction(String recurrentEventAction) {
        mRecurrentEventAction = recurrentEventAction;
    }

    /**
     * Creates the links object on first use. Only the medication id is set; any other link fields
     * keep their current or default values.
     */
    public void setRefillReminderLink(String refillMedicationId) {
        if (mLinks == null) {
            mLinks = new CalendarEventLinks();
        }
        mLinks.mRefillReminderMedicationId = refillMedicationId;
    }

    public void setRefillReminderLinkChanged(boolean refillReminderLinkChanged) {
        mIsRefillRemindersLinkChanged = refillReminderLinkChanged;
    }

    public String getForeignLinkId() {
        return mForeignLinkId;
    }

    public void setForeignLinkId(String foreignLinkId) {
        this.mForeignLinkId = foreignLinkId;
    }

    /**
     * An event counts as a refill reminder only when links exist and the medication id is neither
     * null nor empty.
     */
    public boolean isRefillReminder() {
        return !(mLinks == null || TextUtils.isEmpty(mLinks.mRefillReminderMedicationId));
    }

    /**
     * Forces the alpha byte to fully opaque, so an RGB-only value such as 0x336699 is stored as
     * 0xFF336699. A value that already has an alpha is also made opaque.
     */
    public void setColor(int color) {
        mColor = color | 0xff000000;
    }

    /**
     * Checks in order. If the event has a responsible person, it returns the theme grey resource.
     * If assignment is required but nobody is assigned, it returns the report color. Otherwise, or
     * when context is null, it returns the stored mColor, so a null context skips both overrides.
     */
    public int resolveColor(Context context) {
        if (context != null) {
            // has assignment
            if (getResponsiblePerson() != null) {
                return context.getResources().getColor(R.color.grey_500);
            }
            // should have assignment
            else if (isAssignmentRequired()) {
                return CareDroidTheme.getInstance().getColorReport();
            }
        }

        return mColor;
    }

    /**
     * Parses the RFC 3339 start and end strings in UTC and then moves them to the device's current
     * time zone. The derived minutes and Julian days are therefore local-time values, and they
     * change if the device zone changes before recomputing.
     */
    public void computeTimeMetaDatas() {
        Time start = new Time(Time.TIMEZONE_UTC);
        start.parse3339(getStartsAt());
        start.switchTimezone(Time.getCurrentTimezone());

        Time end = new Time(Time.TIMEZONE_UTC);
        end.parse3339(getEndAt());
        end.switchTimezone(Time.getCurrentTimezone());

        computeTimeMetaDatas(start, end);
    }

    /**
     * toMillis(true) works out daylight saving from the date itself and ignores the Time's isDst
     * flag. The minutes-of-day and Julian days come from the same Time objects, so all six derived
     * fields stay consistent with one another.
     */
    public void computeTimeMetaDatas(Time start, Time end) {
        long startMillis = start.toMillis(true);
        setStartMillis(startMillis);
        long endMillis = end.toMillis(true);
        setEndMillis(endMillis);
        setStartTime(Calendars.getMinutes(start));
        setEndTime(Calendars.getMinutes(end));
        int startDay = Calendars.getJulianDay(start);
        setStartDay(startDay);
        int endDay = Calendars.getJulianDay(end);
        setEndDay(endDay);
    }

    public int getColumn() {
        return mColumn;
    }

    public int getMaxColumns() {
        return mMaxColumns;
    }

    public CalendarEvent getNextUp() {
        return mNextUp;
    }

    public CalendarEvent getNextDown() {
        return mNextDown;
    }

    public CalendarEvent getNextLeft() {
        return mNextLeft;
    }

    public CalendarEvent getNextRight() {
        return mNextRight;
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    public CalendarEventLinks getLinks() {
        return mLinks;
    }

    public void setLinks(CalendarEventLinks links) {
        mLinks = links;
    }

    public void setMaxColumns(int maxCols) {
        mMaxColumns = maxCols;
    }

    public void setNextUp(CalendarEvent nextUp) {
        mNextUp = nextUp;
    }

    public void setNextDown(CalendarEvent nextDown) {
        mNextDown = nextDown;
    }

    public void setNextRight(CalendarEvent mNextRight) {
        this.mNextRight = mNextRight;
    }

    public void setNextLeft(CalendarEvent mNextLeft) {
        this.mNextLeft = mNextLeft;
    }

    /**
     * An event is laid out as all-day when it lasts at least 24 hours. For example, 00:00 to 23:59
     * on one day is still a timed event. This predicate decides which doComputePositions pass an
     * event belongs to.
     */
    public boolean drawAsAllday() {
        return (mEndMillis-mStartMillis) >= DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Uses a serializer that writes null fields explicitly, so unset values appear as JSON nulls
     * in the posted body instead of being left out.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsTypeFactorySerializerWithNulls().toJson(this);
    }

    @Override
    public String toString() {
        // Lists only a subset of fields; times, links, responsible people and layout values are
        // not included.
        return "CalendarEvent{" +
                "mPersonLocalId=" + mPersonLocalId +
                ", mAuthorId='" + mAuthorId + '\'' +
                ", mPersonId='" + mPersonId + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mUpdatedAt='" + mUpdatedAt + '\'' +
                ", mIsAssignmentRequired=" + mIsAssignmentRequired +
                ", mIsCustomizedRecurringEvent=" + mIsCustomizedRecurringEvent +
                ", mLocation='" + mLocation + '\'' +
                ", mOriginalStartsAt='" + mOriginalStartsAt + '\'' +
                ", mRecurringEventId='" + mRecurringEventId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mType='" + mType + '\'' +
                ", mReminder1=" + mReminder1 +
                ", mReminder2=" + mReminder2 +
                ", mColor=" + mColor +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the Parcel format and must match the Parcel constructor field
     * for field. The superclass data goes first, and booleans are written as single bytes, 1 for
     * true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(left);
        dest.writeFloat(right);
        dest.writeFloat(top);
        dest.writeFloat(bottom);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeString(mPersonId);
        dest.writeString(mDescription);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeByte((byte) (mIsAssignmentRequired ? 1 : 0));
        dest.writeByte((byte) (mIsCustomizedRecurringEvent ? 1 : 0));
        dest.writeString(mLastEndAt);
        dest.writeString(mLocation);
        dest.writeString(mOriginalStartsAt);
        dest.writeString(mRRule);
        dest.writeString(mRecurringEventId);
        dest.writeString(mResponsiblePeople);
        dest.writeString(mTitle);
        dest.writeString(mType);
        dest.writeInt(mStartDay);
        dest.writeInt(mEndDay);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
        dest.writeLong(mStartMillis);
        dest.writeLong(mEndMillis);
        dest.writeString(mStartsAt);
        dest.writeString(mEndAt);
        dest.writeByte((byte) (mIsResponsiblePersonChanged ? 1 : 0));
        dest.writeString(mRecurrentEventAction);
        // Passing flags through lets the links object follow the same Parcelable write flags as
        // the event.
        dest.writeParcelable(mLinks, flags);
        dest.writeByte((byte) (mIsRefillRemindersLinkChanged ? 1 : 0));
        dest.writeString(mForeignLinkId);
        dest.writeInt(mColumn);
        dest.writeInt(mMaxColumns);
        dest.writeInt(mColor);
        // Writes reminders as Serializable so a null Integer can be written and read back as null.
        dest.writeSerializable(mReminder1);
        dest.writeSerializable(mReminder2);
        dest.writeString(mPartner);
        dest.writeString(mPrepopulatedContentTag);
    }

    /**
     * String map that rejects null keys and is stored as JSON.
     */
    public static class QueryMap extends HashMap<String, String> {

        public static final String TAG = QueryMap.class.getSimpleName();

        /**
         * Serializes with the map's own class as the declared type, so Gson writes it as a plain
         * JSON object of string pairs.
         */
        public String serialize() {
            Gson gson = GsonFactory.getCacheFactory();
            return gson.toJson(this, QueryMap.class);
        }

        /**
         * Both a null key and the literal string "null" are refused: the value is reported and not
         * stored. The return value of null is the same as HashMap's result for a new key, so
         * callers cannot tell from it whether the put was refused.
         */
        @Override
        public String put(String key, String value) {
            if(key == null || "null".equals(key)) {
                CareDroidBugReport.report("Putting null key into QueryMap with value '" + value + "'", new Exception());
                return null;
            }
            else {
                return super.put(key, value);
            }
        }

        /**
         * Never returns null. A null or empty string, a parse failure (which is reported), or a
         * JSON null all give an empty map.
         */
        public static QueryMap deserialize(String query) {
            QueryMap qMap = null;
            if(!TextUtils.isEmpty(query)) {
                try {
                    Gson gson = GsonFactory.getCacheFactory();
                    Object o = gson.fromJson(query, QueryMap.class);
                    qMap = Primitives.wrap(QueryMap.class).cast(o);
                }
                catch (Exception e) {
                    CareDroidBugReport.report("Cannot deserialize QueryMap '" + query + "'", e);
                }
            }
            return (qMap == null) ? new QueryMap() : qMap;
        }
    }

    /**
     * Parcelable and JSON form of one person assigned to an event. Lists of these are stored
     * inside CalendarEvent as a JSON string.
     */
    public static class ResponsiblePerson implements Parcelable {

        public static final String SERVER_ID = "id";
        public static final String AVATAR_SMALLER = "avatar_smaller";
        public static final String BEST_NAME_OR_YOU = "best_name_or_you";
        public static final String BEST_NAME_OR_YOU_TRUNCATED = "best_name_or_you_truncated";

        public static final String PERSON_ID = "person_id";
        public static final String RESPONSIBLE_PERSON_IDS = "responsible_person_ids";

        @SerializedName(SERVER_ID)
        public String mServerId;

        @SerializedName(AVATAR_SMALLER)
        public String mAvatarSmaller;

        @SerializedName(BEST_NAME_OR_YOU)
        public String mBestNameOrYou;

        @SerializedName(BEST_NAME_OR_YOU_TRUNCATED)
        public String mBestNameOrYouTruncated;

        public static ResponsiblePerson create(String serverId) {
            return new ResponsiblePerson(serverId);
        }

        public ResponsiblePerson(String serverId) {
            mServerId = serverId;
        }

        public String getServerId() {
            return mServerId;
        }

        public String getAvatarSmaller() {
            return mAvatarSmaller;
        }

        public void setAvatarSmaller(String avatarSmaller) {
            this.mAvatarSmaller = avatarSmaller;
        }

        public String getBestNameOrYou() {
            return mBestNameOrYou;
        }

        public void setBestNameOrYou(String bestNameOrYou) {
            this.mBestNameOrYou = bestNameOrYou;
        }

        public String getBestNameOrYouTruncated() {
            return mBestNameOrYouTruncated;
        }

        public void setBestNameOrYouTruncated(String bestNameOrYouTruncated) {
            this.mBestNameOrYouTruncated = bestNameOrYouTruncated;
        }

        public void setServerId(String serverId) {
            this.mServerId = serverId;
        }

        /**
         * Serializes all four fields using the same Gson instance that CalendarEvent uses for its
         * responsible-people string.
         */
        public String serialize() {
            Gson gson = GsonFactory.getCacheFactory();
            return gson.toJson(this);

        }

        /**
         * Parses one person object. The cast does not fail on null, so a JSON null gives a null
         * result.
         */
        public static ResponsiblePerson deserialize(final String jsonString) {
            Gson gson = GsonFactory.getCacheFactory();
            Object o = gson.fromJson(jsonString, ResponsiblePerson.class);
            return Primitives.wrap(ResponsiblePerson.class).cast(o);
        }

        /**
         * Reads the four strings in the same order that writeToParcel writes them.
         */
        private ResponsiblePerson(Parcel in) {
            mServerId = in.readString();
            mAvatarSmaller = in.readString();
            mBestNameOrYou = in.readString();
            mBestNameOrYouTruncated = in.readString();
        }

        public static final Creator<ResponsiblePerson> CREATOR = new Creator<ResponsiblePerson>() {
            @Override
            public ResponsiblePerson createFromParcel(Parcel in) {
                return new ResponsiblePerson(in);
            }

            @Override
            public ResponsiblePerson[] newArray(int size) {
                return new ResponsiblePerson[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order (server id, avatar, name, truncated name) is the Parcel format that the
         * private constructor expects.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mServerId);
            dest.writeString(mAvatarSmaller);
            dest.writeString(mBestNameOrYou);
            dest.writeString(mBestNameOrYouTruncated);
        }
    }
}
