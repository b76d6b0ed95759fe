/*
 * Nausea chart viewer relying wholly on BaseTrackerViewerFragment, with only the
 * SampleTypes.Nausea constants and a factory added.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class NauseaOneToTenViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Nausea {

	/**
	 * Builds the fragment and hands it to setupInstance with the sample type URI.
	 */
	public static NauseaOneToTenViewerFragment newInstance(Uri sampleTypeUri) {
		final NauseaOneToTenViewerFragment fragment = new NauseaOneToTenViewerFragment();
		return setupInstance(fragment, sampleTypeUri);
	}
}
