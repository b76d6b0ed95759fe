/*
 * Detail fragment for body temperature samples. It also holds the static helper the info provider
 * uses to split a formatted temperature into a value and a unit.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyTemperature;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;

public class BodyTemperatureViewFragment extends BaseTrackerViewFragment implements SampleTypes.BodyTemperature {
    /**
     * Tag taken from the class's canonical name.
     */
    public static final String TAG = BodyTemperatureViewFragment.class.getCanonicalName();


    public static BodyTemperatureViewFragment newInstance(Uri identifierType) {
        return setupInstance(new BodyTemperatureViewFragment(), identifierType);
    }

    /**
     * The raw value is formatted by the sample's TemperatureDataType and then split on spaces, so
     * a formatted "37.0 °C" would give ("37.0", "°C"). It relies on a space separating value and
     * unit, and an empty formatted result gives two empty strings. The bodyTemperature measurement
     * must exist.
     */
    public static Pair<String,String> formatFields(Sample sample) {
        String value = sample.getMeasurement("bodyTemperature").getValue();
        value = ((TemperatureDataType) sample.getDataType("bodyTemperature")).formatValue(value);
        if (!TextUtils.isEmpty(value)) {
            String[] sampleValues = value.split(" ");
            return Pair.create(sampleValues[0], sampleValues[1]);
        } else {
            return Pair.create("", "");
        }
    }
}
