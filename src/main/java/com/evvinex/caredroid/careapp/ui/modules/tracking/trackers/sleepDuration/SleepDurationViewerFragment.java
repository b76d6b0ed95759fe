/*
 * Viewer screen for sleep-duration samples; newInstance hands a new fragment and the sample URI to
 * the base class's setupInstance, and all other behaviour is inherited.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.sleepDuration;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class SleepDurationViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Sleep {

    public static SleepDurationViewerFragment newInstance(Uri uri) {
        return setupInstance(new SleepDurationViewerFragment(), uri);
    }
}
