package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

/**
 * What was edited at one dose time, for the "Item edited" analytics event.
 */
public class AdherenceAnalyticsProperties {

    public int mTotalEdited;
    public int mScheduledEdited;
    public int mAsDirectedEdited;
    public int mTimeSinceReminder;
    public boolean mUsedTakeAll;
    /** "Current dose", "Future dose" or "Previous dose". */
    public String mAdherenceDose;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final AdherenceAnalyticsProperties mProperties = new AdherenceAnalyticsProperties();

        public Builder total(int total) {
            mProperties.mTotalEdited = total;
            return this;
        }

        public Builder scheduled(int scheduled) {
            mProperties.mScheduledEdited = scheduled;
            return this;
        }

        public Builder asDirected(int asDirected) {
            mProperties.mAsDirectedEdited = asDirected;
            return this;
        }

        public Builder timeSinceReminder(int minutes) {
            mProperties.mTimeSinceReminder = minutes;
            return this;
        }

        public Builder usedTakeAll(boolean usedTakeAll) {
            mProperties.mUsedTakeAll = usedTakeAll;
            return this;
        }

        public Builder adherenceDose(String adherenceDose) {
            mProperties.mAdherenceDose = adherenceDose;
            return this;
        }

        public AdherenceAnalyticsProperties build() {
            return mProperties;
        }
    }
}
