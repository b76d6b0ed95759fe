/*
 * OneShotReminder is a Reminder identified only by a person local id, a remind-at value and a day
 * of week. Its id is not stored but built from those three fields joined by hyphens, and
 * create(String) parses such an id back, so the two must stay in step. It has no recurrence rule:
 * getRRule returns null and setRRule does nothing. It can be turned into JSON with the cache Gson
 * and read back, and it travels through a Parcel as the same three fields.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

public class OneShotReminder extends BaseModel implements Parcelable, Reminder {

    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String REMIND_AT = "remind_at";
    public static final String DAY_OF_WEEK = "day_of_week";

    @SerializedName(PERSON_LOCAL_ID)
    private long mPersonLocalId;

    @SerializedName(REMIND_AT)
    private String mRemindAt;

    @SerializedName(DAY_OF_WEEK)
    private int mDayOfWeek;

    public OneShotReminder() {}

    /**
     * Reads the three fields in the same order writeToParcel writes them.
     */
    public OneShotReminder(Parcel in) {
        mPersonLocalId = in.readLong();
        mRemindAt = in.readString();
        mDayOfWeek = in.readInt();
    }

    /**
     * Parses an id in the form getId builds. It must split on "-" into exactly three parts or
     * IllegalArgumentException is thrown, so the remind-at part can contain no hyphen; a
     * non-numeric first or third part throws NumberFormatException. For example, "7-r-3" gives
     * person local id 7, remind-at "r" and day of week 3.
     */
    public static OneShotReminder create(String id) {
        OneShotReminder reminder = new OneShotReminder();
        String[] splitId = id.split("-");
        if (splitId.length != 3) {
            throw new IllegalArgumentException("OneShotReminder reminder id is malformed");
        }
        reminder.mPersonLocalId = Integer.valueOf(splitId[0]);
        reminder.mRemindAt = splitId[1];
        reminder.mDayOfWeek = Integer.valueOf(splitId[2]);
        return reminder;
    }

    public static OneShotReminder create(long mPersonLocalId, String remindAt, int dayOfWeek) {
        OneShotReminder reminder = new OneShotReminder();
        reminder.setPersonLocalId(mPersonLocalId);
        reminder.setRemindAt(remindAt);
        reminder.setDayOfWeek(dayOfWeek);
        return reminder;
    }

    /**
     * Uses the cache Gson with OneShotReminder as the declared type; deserialize reads the same
     * form back.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, OneShotReminder.class);
    }

    public static OneShotReminder deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, OneShotReminder.class);
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long personlocalId) {
        this.mPersonLocalId = personlocalId;
    }

    @Override
    public String getRemindAt() {
        return mRemindAt;
    }

    @Override
    public void setRemindAt(String remindAt) {
        this.mRemindAt = remindAt;
    }

    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.mDayOfWeek = dayOfWeek;
    }

    @Override
    public String getRRule() {
        return null;
    }

    @Override
    public void setRRule(String rrule) {
        // NO OP
    }

    /**
     * A one-shot reminder has no start date, creation date or extra; the setter ignores its input.
     */
    @Override
    public String getStartsAt() {
        return null;
    }

    @Override
    public void setStartsAt(String date) {
        // NO OP
    }

    @Override
    public String getCreatedAt() {
        return null;
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public String toString() {
        return "OnShotReminder{" +
                "mPersonLocalId=" + mPersonLocalId +
                ", mRemindAt='" + mRemindAt + '\'' +
                ", mDayOfWeek=" + mDayOfWeek +
                '}';
    }

    /**
     * The id is rebuilt from the current fields on each call, so changing any of them changes the
     * id.
     */
    @Override
    public String getId() {
        return buildId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mPersonLocalId);
        dest.writeString(mRemindAt);
        dest.writeInt(mDayOfWeek);
    }

    public static final Creator<OneShotReminder> CREATOR = new Creator<OneShotReminder>() {
        @Override
        public OneShotReminder createFromParcel(Parcel in) {
            return new OneShotReminder(in);
        }

        @Override
        public OneShotReminder[] newArray(int size) {
            return new OneShotReminder[size];
        }
    };

    /**
     * Joins person local id, remind-at and day of week with hyphens, the layout create(String)
     * expects; for example 7, "r" and 3 give "7-r-3".
     */
    private String buildId() {
        StringBuilder sb = new StringBuilder();
        sb.append(mPersonLocalId);
        sb.append("-");
        sb.append(mRemindAt);
        sb.append("-");
        sb.append(mDayOfWeek);
        return sb.toString();
    }

}
