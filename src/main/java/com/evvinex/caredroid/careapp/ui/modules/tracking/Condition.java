/*
 * Holds a condition read by Gson from the JSON keys name, trackers and type, and turns its list of
 * tracker type strings into Tracker objects from TrackingRegistry. The lookup happens on the first
 * getTrackers call and the result is cached as a read-only list.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Condition {

    public static final String NAME = "name";
    public static final String TRACKERS = "trackers";
    public static final String TYPE = "type";

    @SerializedName(NAME) public String       mName;
    @SerializedName(TRACKERS) public List<String>   mTrackerTypes;
    public                           List<Tracker> mSupportedTrackers;
    @SerializedName(TYPE) public String mType;

    public String getName() {
        return mName;
    }

    public List<Tracker> getTrackers() {
        // The lookup runs once, so later changes to mTrackerTypes are not seen. A null
        // mTrackerTypes throws NullPointerException in the loop.
        if (mSupportedTrackers == null) {
            mSupportedTrackers = new ArrayList<>();
            for (String trackerType : mTrackerTypes) {
                mSupportedTrackers.add(TrackingRegistry.getInstance().getTracker(trackerType));
            }
            mSupportedTrackers = Collections.unmodifiableList(mSupportedTrackers);
        }
        return mSupportedTrackers;
    }

    public String getType() {
        return mType;
    }
}
