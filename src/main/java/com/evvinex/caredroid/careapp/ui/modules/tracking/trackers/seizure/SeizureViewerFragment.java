/*
 * Viewer screen for seizure samples that charts only the duration measurement, so the measurement
 * chooser is emptied, fixed to "duration" and hidden.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.seizure;

import android.net.Uri;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class SeizureViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Seizure {

    public static SeizureViewerFragment newInstance(Uri uri) {
        return setupInstance(new SeizureViewerFragment(), uri);
    }

    @Override
    protected void setupMeasurementSpinner() {
        // Clearing first leaves "duration" as the only entry, whatever the list held before.
        mDataTypes.clear();
        mDataTypes.add("duration");
        mMeasurementType = "duration";
        mSpinner.setVisibility(View.GONE);
    }
}
