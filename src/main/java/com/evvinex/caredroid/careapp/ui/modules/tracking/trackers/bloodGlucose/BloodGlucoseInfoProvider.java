/*
 * Gives the blood glucose tracker's display info: one MeasurementInfo when the sample has a
 * bloodGlucose measurement, and none otherwise. Targets are switched on, and the footer text, its
 * clickable part and that part's link are each read from string resources through the supplied
 * Context.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class BloodGlucoseInfoProvider implements TrackerInfoProvider, SampleTypes.BloodGlucose {

    @Override
    public List<MeasurementInfo> getMeasurementInfo(Resources resources, Sample sample) {
        final List<MeasurementInfo> measurementInfos = new ArrayList<>();
        final Measurement bloodGlucose = sample.getMeasurement("bloodGlucose");

        // The list stays empty when the sample has no bloodGlucose measurement.
        if (bloodGlucose != null) {
            measurementInfos.add(new MeasurementInfo(sample, "bloodGlucose"));
        }

        return measurementInfos;
    }

    @Override
    public boolean shouldShowTarget() {
        // Returns true unconditionally, whatever the sample holds.
        return true;
    }

    @Override
    public String targetsFooterCopy(Context context) {
        // The footer copy comes from a string resource so that it follows the device's locale.
        return context.getString(R.string.module_tracking_target_edit_footer_blood_glucose);
    }

    @Override
    public String targetsFooterClickablePartCopy(Context context) {
        // Supplies the portion of the footer copy that is meant to be clickable.
        return context.getString(R.string.module_tracking_target_edit_footer_blood_glucose_clickable_part);
    }

    @Override
    public String targetsFooterClickablePartLink(Context context) {
        // Supplies the link target for that clickable part, also held as a string resource.
        return context.getString(R.string.module_tracking_target_edit_footer_blood_glucose_link);
    }
}
