/*
 * Pain chart viewer whose behaviour all comes from BaseTrackerViewerFragment; it only adds the
 * SampleTypes.Pain constants and a factory.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class PainViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Pain {

	/**
	 * Returns the fragment as set up by setupInstance.
	 */
	public static PainViewerFragment newInstance(Uri sampleTypeUri) {
		final PainViewerFragment fragment = new PainViewerFragment();
		return setupInstance(fragment, sampleTypeUri);
	}

}
