/*
 * Holds one reminder for a person: a time of day, a start date, an optional recurrence rule and an
 * end date, all kept as strings. The static factories build instances in three ways: from explicit
 * values, from JSON, or as local one-shot reminders with a random UUID and no rule. The shared
 * cache Gson instance turns the object into JSON and back. That JSON also serves as its extra
 * payload through the Reminder interface. Writing to a Parcel and the Parcel constructor move the
 * six fields in one fixed order.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.joda.time.DateTime;

public class CustomReminder extends BaseModel implements Parcelable, Reminder {

    /**
     * The key names REMIND_AT, STARTS_AT and RRULE come from the Reminder interface; the other
     * three are declared below.
     */
    @SerializedName(REMIND_AT)
    public String mRemindAt;
    @SerializedName(RRULE)
    public String mRRule;
    @SerializedName(ID)
    public String mId;
    @SerializedName(PERSON_ID)
    public String mPersonId;
    @SerializedName(STARTS_AT)
    public String mStartsAt;
    /**
     * No constructor or setter assigns the end date; only JSON deserialization or unparceling
     * fills it.
     */
    @SerializedName(ENDS_AT)
    public String mEndsAt;

    public static final String ID         = "id";
    public static final String PERSON_ID  = "person_id";
    public static final String ENDS_AT    = "ends_at";

    public CustomReminder() {}

    public static CustomReminder create(String id, String personId, String remindAt, String startsAt, String recurringDateRule) {
        return new CustomReminder(id, personId, remindAt, startsAt, recurringDateRule);
    }

    public static CustomReminder create(String from) {
        return deserialize(from);
    }

    /**
     * The start is the given date moved to start of day in server format. timeOfDay becomes the
     * remind-at value, and the null rule leaves the reminder non-recurring.
     */
    public static CustomReminder createLocalOneShotAt(String personId, String timeOfDay, DateTime date) {
        String startAt = DateUtils.getServerDateTimeAtStartOfDay(date);
        return CustomReminder.create(UUID.randomUUID().toString(), personId, timeOfDay, startAt, null);
    }

    /**
     * Same as createLocalOneShotAt, but anchored to the start of the current day.
     */
    public static CustomReminder createLocalOneShotFromNow(String personId, String timeOfDay) {
        String startAt = DateUtils.getServerDateTimeAtStartOfDay();
        return CustomReminder.create(UUID.randomUUID().toString(), personId, timeOfDay, startAt, null);
    }

    public static CustomReminder deserialize(String from) {
        return GsonFactory.getCacheFactory().fromJson(from, CustomReminder.class);
    }

    public CustomReminder(String id, String personId, String remindAt, String startsAt, String rRule) {
        mId = id;
        mPersonId = personId;
        mRemindAt = remindAt;
        mStartsAt = startsAt;
        mRRule = rRule;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    @Override
    public String getRemindAt() {
        return mRemindAt;
    }

    @Override
    public String getStartsAt() {
        return mStartsAt;
    }

    @Override
    public String getRRule() {
        return mRRule;
    }

    /**
     * Always null, because this class has no creation time field.
     */
    @Override
    public String getCreatedAt() {
        return null;
    }

    /**
     * Returns the whole object as JSON, so the extra carries every field, including the end date.
     */
    @Override
    public String getExtra() {
        return serialize();
    }

    /**
     * Overwrites the same person id that getPersonId returns.
     */
    public void setPersonLocalId(String personId) {
        mPersonId = personId;
    }

    @Override
    public void setRRule(String rrule) {
        mRRule = rrule;
    }

    @Override
    public void setRemindAt(String time) {
        mRemindAt = time;
    }

    @Override
    public void setStartsAt(String date) {
        mStartsAt = date;
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, CustomReminder.class);
    }
    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reads in the Parcel constructor exactly; reordering or
        // adding a field on one side only shifts every later value.
        out.writeString(mId);
        out.writeString(mPersonId);
        out.writeString(mRemindAt);
        out.writeString(mStartsAt);
        out.writeString(mEndsAt);
        out.writeString(mRRule);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CustomReminder> CREATOR = new Parcelable.Creator<CustomReminder>() {
        @Override
        public CustomReminder createFromParcel(Parcel in) {
            return new CustomReminder(in);
        }

        @Override
        public CustomReminder[] newArray(int size) {
            return new CustomReminder[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote: id, person, remind-at, start, end, rule.
     */
    public CustomReminder(Parcel in) {
        mId = in.readString();
        mPersonId = in.readString();
        mRemindAt = in.readString();
        mStartsAt = in.readString();
        mEndsAt = in.readString();
        mRRule = in.readString();
    }

    @Override
    public String toString() {
        return "CustomReminder{" +
                "mId='" + mId + '\'' +
                ", mPersonId='" + mPersonId + '\'' +
                ", mRemindAt='" + mRemindAt + '\'' +
                ", mStartsAt='" + mStartsAt + '\'' +
                ", mEndsAt='" + mEndsAt + '\'' +
                ", mRRule='" + mRRule + '\'' +
                '}';
    }
}
