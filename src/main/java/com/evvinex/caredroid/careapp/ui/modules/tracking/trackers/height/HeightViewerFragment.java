/*
 * Height chart viewer that reuses BaseTrackerViewerFragment and only changes how each measurement
 * becomes a plotted number.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class HeightViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Height {

	public static HeightViewerFragment newInstance(Uri sampleTypeUri) {
		final HeightViewerFragment fragment = new HeightViewerFragment();
		return setupInstance(fragment, sampleTypeUri);
	}

	@Override
	protected float getValueForMeasurement(Measurement measurement, DataType dataType) {
		float value = super.getValueForMeasurement(measurement, dataType);
		// NaN from the parent is passed through untouched; only a real value is converted by
		// HeightDataType.getValue before plotting, and the cast requires the data type to be a
		// HeightDataType.
		if(!Float.isNaN(value)) {
			HeightDataType heightDataType = (HeightDataType) dataType;
			value = heightDataType.getValue(value);
		}
		return value;
	}
}
