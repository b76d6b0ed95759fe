/*
 * Builds the display lines for a headache sample: up to two MeasurementInfo entries, the formatted
 * level first and then the formatted duration, each added only when the sample holds that
 * measurement.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.headache;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.ArrayList;
import java.util.List;

public class HeadacheMeasurementInfoProvider implements
		MeasurementInfo.Provider, SampleTypes.Headache {

	@Override
	public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
		List<MeasurementInfo> infos = new ArrayList<MeasurementInfo>();
		Measurement level = sample.getMeasurement("level");
		Measurement duration = sample.getMeasurement("duration");
		// A missing measurement is skipped rather than shown as a blank line, so with neither
		// present the returned list is empty.
		if(level != null){
			infos.add( new MeasurementInfo(ScaleDataType.format(resources, level)));
		}
		if(duration != null){
			// The stored value must parse as whole seconds, or Long.parseLong throws
			// NumberFormatException out of getInfos.
			long durationSeconds = Long.parseLong(duration.getValue());
			String value = DurationDataType.formatSeconds(resources, durationSeconds);
			infos.add( new MeasurementInfo(value));
		}
		return infos;
	}

}
