package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * Lets a day page hand the edit analytics of its date to the schedule screen, which reports them
 * together when it closes.
 */
public interface AdherenceAnalyticsCallback {

    AdherenceAnalyticsCallback FALLBACK = new AdherenceAnalyticsCallback() {
        @Override
        public void onUpdateAdherenceAnalyticsProperties(LocalDate date, List<AdherenceAnalyticsProperties> properties) {
        }
    };

    void onUpdateAdherenceAnalyticsProperties(LocalDate date, List<AdherenceAnalyticsProperties> properties);
}
