/*
 * Viewer fragment for blood glucose samples. All chart and list behaviour comes from the base
 * viewer, and this class only supplies a factory method returning this type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodGlucose;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class BloodGlucoseViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BloodGlucose {

    /**
     * Builds the fragment through the base class's setupInstance so the identifier type is
     * attached before use.
     */
    public static BloodGlucoseViewerFragment newInstance(Uri identifierType) {
        return setupInstance(new BloodGlucoseViewerFragment(), identifierType);
    }
}
