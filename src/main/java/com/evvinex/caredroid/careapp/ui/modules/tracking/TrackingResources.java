/*
 * Holds static, read-only lookup tables for the tracking UI. They give display info for each
 * tracker type, string resource ids for measurement names and enum values keyed as "type.key", and
 * a palette of graph color resource ids. Three static blocks each fill a private map and publish
 * it through Collections.unmodifiableMap. They run once, in textual order, when the class
 * initializes. Lookups in MEASUREMENT_NAMES and ENUM_VALUES must build their key with name() from
 * the same case-sensitive strings used here, for example "bloodPressure" and "systolic".
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.A1C.A1CInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4.CD4InfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.INR.INRInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose.BloodGlucoseInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure.BloodPressureInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass.BodyMassInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature.BodyTemperatureInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cholesterol.CholesterolInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cough.CoughInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache.HeadacheInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height.HeightInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen.MoodOneToTenInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen.NauseaOneToTenInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation.OxygenSaturationInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain.PainInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.respiratoryRate.RespiratoryRateInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure.SeizureInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration.SleepDurationInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TrackingResources implements SampleTypes {

    /**
     * Fixed-size list of five color resource ids, indexed 0 to 4, produced by Arrays.asList.
     * Adding or removing elements throws UnsupportedOperationException.
     */
    public final static List<Integer> GRAPH_COLORS = Arrays.asList(new Integer[]{
            R.color.cz_lavender_700,
            R.color.cz_rhubarb_700,
            R.color.cz_yellow_500,
            R.color.cz_aqua_700,
            R.color.cz_dandelion_700,
    });
    /**
     * Maps "type.enumValue" keys to string resources for the text of categorical values such as
     * seizure and cough kinds.
     */
    public final static Map<String, Integer> ENUM_VALUES;
    /**
     * Maps "type.measurementKey" keys to string resources for measurement labels.
     */
    public final static Map<String, Integer> MEASUREMENT_NAMES;
    /**
     * Maps a tracker type string to its title, icon, description and info provider. Types are
     * case-sensitive, for example "A1C", "CD4" and "INR".
     */
    public final static Map<String, TrackerInfo> TRACKERS;

    static {
        // LinkedHashMap keeps insertion order, so iterating TRACKERS gives the 18 types in the
        // order listed below, from bloodGlucose to cholesterol. Each entry creates one provider
        // instance that every reader of the map shares.
        final Map<String, TrackerInfo> trackers = new LinkedHashMap<String, TrackerInfo>();
        // TrackerInfo arguments go title, icon, description, provider. Passing two resource ids in
        // the wrong order would still compile, because all three are ints.
        trackers.put("bloodGlucose", new TrackerInfo
                (R.string.module_tracking_tracker_name_blood_glucose,
                        R.drawable.ic_tracker_icon_glucose,
                        R.string.module_tracking_tracker_desc_blood_glucose,
                        new BloodGlucoseInfoProvider()));
        trackers.put("A1C", new TrackerInfo(
                R.string.module_tracking_tracker_name_a1c,
                R.drawable.ic_tracker_icon_a1c,
                R.string.module_tracking_tracker_desc_a1c,
                new A1CInfoProvider()));
        trackers.put("bloodPressure", new TrackerInfo(
                R.string.module_tracking_tracker_name_blood_pressure,
                R.drawable.ic_tracker_icon_blood_pressure,
                R.string.module_tracking_tracker_desc_blood_pressure,
                new BloodPressureInfoProvider()));
        trackers.put("pain", new TrackerInfo(
                R.string.module_tracking_tracker_name_pain,
                R.drawable.ic_tracker_icon_pain,
                R.string.module_tracking_tracker_desc_pain,
                new PainInfoProvider()));
        trackers.put("headache", new TrackerInfo(
                R.string.module_tracking_tracker_name_headache,
                R.drawable.ic_tracker_icon_headache,
                R.string.module_tracking_tracker_desc_headache,
                new HeadacheInfoProvider()));
        trackers.put("moodOneToTen", new TrackerInfo(
                R.string.module_tracking_tracker_name_mood,
                R.drawable.ic_tracker_icon_mood,
                R.string.module_tracking_tracker_desc_mood,
                new MoodOneToTenInfoProvider()));
        trackers.put("bodyTemperature", new TrackerInfo(
                R.string.module_tracking_tracker_name_temperature,
                R.drawable.ic_tracker_icon_temperature,
                R.string.module_tracking_tracker_desc_temperature,
                new BodyTemperatureInfoProvider()));
        trackers.put("sleepDuration", new TrackerInfo(
                R.string.module_tracking_tracker_name_sleep,
                R.drawable.ic_tracker_icon_sleep,
                R.string.module_tracking_tracker_desc_sleep,
                new SleepDurationInfoProvider()));
        trackers.put("cough", new TrackerInfo(
                R.string.module_tracking_tracker_name_cough,
                R.drawable.ic_tracker_icon_cough,
                R.string.module_tracking_tracker_desc_cough,
                new CoughInfoProvider()));
        trackers.put("nauseaOneToTen", new TrackerInfo(
                R.string.module_tracking_tracker_name_nausea,
                R.drawable.ic_tracker_icon_nausea,
                R.string.module_tracking_tracker_desc_nausea,
                new NauseaOneToTenInfoProvider()));
        trackers.put("bodyMass", new TrackerInfo(
                R.string.module_tracking_tracker_name_body_mass,
                R.drawable.ic_tracker_icon_weight,
                R.string.module_tracking_tracker_desc_body_mass,
                new BodyMassInfoProvider()));
        trackers.put("seizure", new TrackerInfo(
                R.string.module_tracking_tracker_name_seizure,
                R.drawable.ic_tracker_icon_seizure,
                R.string.module_tracking_tracker_desc_seizure,
                new SeizureInfoProvider()));
        trackers.put("oxygenSaturation", new TrackerInfo(
                R.string.module_tracking_tracker_name_blood_oxygenation,
                R.drawable.ic_tracker_icon_oxygen,
                R.string.module_tracking_tracker_desc_blood_oxygenation,
                new OxygenSaturationInfoProvider()));
        trackers.put("height", new TrackerInfo(
                R.string.module_tracking_tracker_name_height,
                R.drawable.ic_tracker_icon_height,
                R.string.module_tracking_tracker_desc_height,
                new HeightInfoProvider()));
        // The CD4 type uses the hiv-named title, icon and description resources.
        trackers.put("CD4", new TrackerInfo(
                R.string.module_tracking_tracker_name_hiv,
                R.drawable.ic_tracker_icon_hiv,
                R.string.module_tracking_tracker_desc_hiv,
                new CD4InfoProvider()));
        trackers.put("INR", new TrackerInfo(
                R.string.module_tracking_tracker_name_inr,
                R.drawable.ic_tracker_icon_inr,
                R.string.module_tracking_tracker_desc_inr,
                new INRInfoProvider()));
        trackers.put("respiratoryRate", new TrackerInfo(
                R.string.module_tracking_tracker_name_respiratory_rate,
                R.drawable.ic_tracker_icon_respiratory_rate,
                R.string.module_tracking_tracker_desc_respiratory_rate,
                new RespiratoryRateInfoProvider()));
        trackers.put("cholesterol", new TrackerInfo(
                R.string.module_tracking_tracker_name_cholesterol,
                R.drawable.ic_tracker_icon_cholesterol,
                R.string.module_tracking_tracker_desc_cholesterol,
                new CholesterolInfoProvider()));
        // Only this read-only view is published. The local map is no longer reachable once the
        // block ends.
        TRACKERS = Collections.unmodifiableMap(trackers);
    }

    static {
        // Keys come from name(), so name("bloodPressure", "systolic") gives
        // "bloodPressure.systolic". A type with a single measurement repeats its type as the key,
        // as in "A1C.A1C".
        final Map<String, Integer> mapping = new LinkedHashMap<String, Integer>();
        mapping.put(name("bloodGlucose", "bloodGlucose"), R.string.module_tracking_measurement_name_blood_glucose);
        mapping.put(name("A1C", "A1C"), R.string.module_tracking_measurement_name_a1c);
        mapping.put(name("bloodPressure", "systolic"), R.string.module_tracking_measurement_name_systolic);
        mapping.put(name("bloodPressure", "diastolic"), R.string.module_tracking_measurement_name_diastolic);
        // Both this entry and oxygenSaturation.pulseRate map to the same pulse-rate string
        // resource.
        mapping.put(name("bloodPressure", "pulseRate"), R.string.module_tracking_measurement_name_pulse_rate);
        // pain and headache each have their own duration key, and they resolve to different string
        // resources.
        mapping.put(name("pain", "duration"), R.string.module_tracking_measurement_name_pain_duration);
        mapping.put(name("pain", "painLevel"), R.string.module_tracking_measurement_name_pain_level);
        mapping.put(name("headache", "duration"), R.string.module_tracking_measurement_name_headache_duration);
        mapping.put(name("headache", "level"), R.string.module_tracking_measurement_name_headache_level);
        mapping.put(name("moodOneToTen", "moodOneToTen"), R.string.module_tracking_measurement_name_mood);
        mapping.put(name("bodyTemperature", "bodyTemperature"), R.string.module_tracking_measurement_name_temperature);
        mapping.put(name("sleepDuration", "sleepDuration"), R.string.module_tracking_measurement_name_sleep);
        mapping.put(name("nauseaOneToTen", "nauseaOneToTen"), R.string.module_tracking_measurement_name_nausea);
        mapping.put(name("cough", "severity"), R.string.module_tracking_measurement_name_cough_severity);
        mapping.put(name("cough", "type"), R.string.module_tracking_measurement_name_cough_type);
        mapping.put(name("bodyMass", "bodyMass"), R.string.module_tracking_measurement_name_body_mass);
        // "seizure.type" names the measurement. Its possible values are keyed separately in
        // ENUM_VALUES, for example "seizure.absence".
        mapping.put(name("seizure", "type"), R.string.module_tracking_measurement_name_seizure_type);
        mapping.put(name("seizure", "duration"), R.string.module_tracking_measurement_name_seizure_duration);
        mapping.put(name("oxygenSaturation", "percentage"), R.string.module_tracking_measurement_name_oxygen);
        mapping.put(name("oxygenSaturation", "pulseRate"), R.string.module_tracking_measurement_name_pulse_rate);
        mapping.put(name("height", "height"), R.string.module_tracking_measurement_name_height);
        // CD4 has three measurements, count, percentage and viralLoad, each with its own hiv-named
        // label.
        mapping.put(name("CD4", "count"), R.string.module_tracking_measurement_name_hiv_count);
        mapping.put(name("CD4", "percentage"), R.string.module_tracking_measurement_name_hiv_percentage);
        mapping.put(name("CD4", "viralLoad"), R.string.module_tracking_measurement_name_hiv_viral_load);
        mapping.put(name("INR", "INR"), R.string.module_tracking_measurement_name_inr);
        mapping.put(name("respiratoryRate", "respiratoryRate"), R.string.module_tracking_measurement_name_respiratory_rate);
        // cholesterol has five measurements, total, triglycerides, hdl, ldl and vldl, which form
        // the last entries of the ordered map.
        mapping.put(name("cholesterol", "total"), R.string.module_tracking_measurement_name_cholestrol_total);
        mapping.put(name("cholesterol", "triglycerides"), R.string.module_tracking_measurement_name_cholestrol_triglycerides);
        mapping.put(name("cholesterol", "hdl"), R.string.module_tracking_measurement_name_cholestrol_hdl);
        mapping.put(name("cholesterol", "ldl"), R.string.module_tracking_measurement_name_cholestrol_ldl);
        mapping.put(name("cholesterol", "vldl"), R.string.module_tracking_measurement_name_cholestrol_vldl);
        MEASUREMENT_NAMES = Collections.unmodifiableMap(mapping);
    }

    static {
        // A plain HashMap with no defined iteration order, unlike the other two tables. It only
        // serves lookups by key.
        final Map<String, Integer> enum_values = new HashMap<String, Integer>();
        // Seizure kinds share the "seizure." prefix with measurement keys, but they live in a
        // separate map, so "seizure.type" and "seizure.tonic" never meet.
        enum_values.put(name("seizure", "grandMalTonicClonic"), R.string.module_tracking_measurement_seizure_grand_mal);
        enum_values.put(name("seizure", "absence"), R.string.module_tracking_measurement_seizure_absence);
        enum_values.put(name("seizure", "myoclonic"), R.string.module_tracking_measurement_seizure_myoclonic);
        enum_values.put(name("seizure", "clonic"), R.string.module_tracking_measurement_seizure_clonic);
        enum_values.put(name("seizure", "tonic"), R.string.module_tracking_measurement_seizure_tonic);
        enum_values.put(name("seizure", "atonic"), R.string.module_tracking_measurement_seizure_atonic);
        // Cough values wet, dry and whooping are possible values of the "cough.type" measurement.
        enum_values.put(name("cough", "wet"), R.string.module_tracking_measurement_cough_wet);
        enum_values.put(name("cough", "dry"), R.string.module_tracking_measurement_cough_dry);
        enum_values.put(name("cough", "whooping"), R.string.module_tracking_measurement_cough_whooping);
        ENUM_VALUES = Collections.unmodifiableMap(enum_values);
    }

    /**
     * Joins the type and key with a dot, so ("cough", "wet") gives "cough.wet". A dot inside
     * either part can make different pairs produce one key: ("a.b", "c") and ("a", "b.c") both
     * give "a.b.c".
     */
    public static String name(String type, String key) {
        return type + "." + key;
    }

    /**
     * Display data for one tracker type: string and drawable resource ids plus the provider that
     * supplies tracker-specific info. The fields are public and not final.
     */
    public static class TrackerInfo {

        public int mDescriptionResId;

        public int mIconResId;

        public TrackerInfoProvider mInfoProvider;

        public int mTitleResId;

        /**
         * The parameter order (title, icon, description) differs from the field declaration order
         * above.
         */
        public TrackerInfo(int titleResId, int iconResId, int descriptionResId, TrackerInfoProvider infoProvider) {
            mTitleResId = titleResId;
            mIconResId = iconResId;
            mDescriptionResId = descriptionResId;
            mInfoProvider = infoProvider;
        }

    }

}
