/*
 * Headache chart viewer that adds nothing to BaseTrackerViewerFragment beyond the
 * SampleTypes.Headache constants and a factory method.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class HeadacheViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Headache {

	/**
	 * Creates the fragment and lets setupInstance attach the sample type URI.
	 */
	public static HeadacheViewerFragment newInstance(Uri sampleTypeUri) {
		final HeadacheViewerFragment fragment = new HeadacheViewerFragment();
		return setupInstance(fragment, sampleTypeUri);
	}

}
