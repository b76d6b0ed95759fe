/*
 * Turns a mood sample into at most one display line, the "moodOneToTen" measurement formatted by
 * ScaleDataType.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.moodOneToTen;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.ArrayList;
import java.util.List;

public class MoodOneToTenMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.Mood {

	@Override
	public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
		List<MeasurementInfo> infos = new ArrayList<MeasurementInfo>();
		Measurement mood = sample.getMeasurement("moodOneToTen");
		// A sample without that measurement adds nothing, so the returned list is empty rather
		// than holding a blank entry.
		if(mood != null){
			infos.add(new MeasurementInfo(ScaleDataType.format(resources, mood)));
		}
		return infos;
	}
}
