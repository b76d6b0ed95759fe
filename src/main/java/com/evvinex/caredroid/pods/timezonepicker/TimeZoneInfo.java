package com.evvinex.caredroid.pods.timezonepicker;

import java.util.Locale;
import java.util.TimeZone;

/**
 * One time zone of the picker: its id, display name and current offset.
 */
public class TimeZoneInfo implements Comparable<TimeZoneInfo> {

    public final String mTzId;
    public final String mDisplayName;
    public final int mRawOffset;
    private final String mLabel;

    public TimeZoneInfo(TimeZone tz, long now) {
        mTzId = tz.getID();
        mDisplayName = tz.getDisplayName(tz.inDaylightTime(new java.util.Date(now)), TimeZone.LONG, Locale.getDefault());
        mRawOffset = tz.getOffset(now);
        final int minutes = Math.abs(mRawOffset) / 60000;
        mLabel = String.format(Locale.US, "GMT%s%02d:%02d  %s (%s)", mRawOffset < 0 ? "-" : "+", minutes / 60, minutes % 60,
                mDisplayName, mTzId);
    }

    @Override
    public int compareTo(TimeZoneInfo other) {
        if (mRawOffset != other.mRawOffset) {
            return mRawOffset < other.mRawOffset ? -1 : 1;
        }
        return mTzId.compareTo(other.mTzId);
    }

    /** The line shown in the picker, e.g. "GMT+01:00  Central European Time (Europe/Paris)". */
    @Override
    public String toString() {
        return mLabel;
    }
}
