/*
 * Mood chart viewer relying wholly on BaseTrackerViewerFragment, with only the SampleTypes.Mood
 * constants and a factory added.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class MoodOneToTenViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Mood{

	/**
	 * Builds the fragment and hands it to setupInstance with the sample type URI.
	 */
	public static MoodOneToTenViewerFragment newInstance(Uri sampleTypeUri) {
		final MoodOneToTenViewerFragment fragment = new MoodOneToTenViewerFragment();
		return setupInstance(fragment, sampleTypeUri);
	}

}
