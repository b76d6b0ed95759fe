/*
 * Detail fragment for body mass samples. It also holds the static helper the info provider uses to
 * split a formatted weight into a value and a unit.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bodyMass;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;

public class BodyMassViewFragment extends BaseTrackerViewFragment implements SampleTypes.BodyMass {
    /**
     * Tag taken from the class's canonical name.
     */
    public static final String TAG = BodyMassViewFragment.class.getCanonicalName();

    public static BodyMassViewFragment newInstance(Uri identifierType) {
        return setupInstance(new BodyMassViewFragment(), identifierType);
    }

    /**
     * The raw value is formatted by the sample's WeightDataType and then split on spaces, so a
     * formatted "70 kg" would give ("70", "kg"). It needs a space between value and unit, and an
     * empty formatted result gives two empty strings. Callers must make sure the bodyMass
     * measurement exists.
     */
    public static Pair<String,String> formatFields(Sample sample) {
        String value = sample.getMeasurement("bodyMass").getValue();
        value = ((WeightDataType) sample.getDataType("bodyMass")).formatValue(value);
        if (!TextUtils.isEmpty(value)) {
            String[] sampleValues = value.split(" ");
            return Pair.create(sampleValues[0], sampleValues[1]);
        } else {
            return Pair.create("", "");
        }
    }
}
