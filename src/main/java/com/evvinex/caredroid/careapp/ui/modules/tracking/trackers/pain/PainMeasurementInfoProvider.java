/*
 * Builds up to two display lines for a pain sample, the pain level in the ScaleDataType format and
 * then the duration, skipping whichever measurement is missing.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.pain;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.ArrayList;
import java.util.List;

public class PainMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.Pain {

	@Override
	public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
		List<MeasurementInfo> infos = new ArrayList<MeasurementInfo>();
		Measurement level = sample.getMeasurement("painLevel");
		Measurement duration = sample.getMeasurement("duration");
		
		if(level != null){
			infos.add( new MeasurementInfo(ScaleDataType.format(resources, level)));
		}
		if(duration != null){
			// The duration value is parsed as whole seconds; a value that is not a whole number
			// makes Long.parseLong throw NumberFormatException, which escapes getInfos.
			infos.add( new MeasurementInfo(DurationDataType.formatSeconds(resources, Long.parseLong(duration.getValue()))));
		}
		return infos;
	}

}
