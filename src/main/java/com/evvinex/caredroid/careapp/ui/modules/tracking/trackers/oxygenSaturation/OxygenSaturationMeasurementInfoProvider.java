/*
 * Lists the blood oxygenation values of a sample, saturation first and then pulse rate, each only
 * when present.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class OxygenSaturationMeasurementInfoProvider implements
		MeasurementInfo.Provider, SampleTypes.BloodOxygenation {

	@Override
	public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
		List<MeasurementInfo> infos = new ArrayList<MeasurementInfo>();
		Measurement saturation = sample.getMeasurement("percentage");
		Measurement pulseRate = sample.getMeasurement("pulseRate");
		if(saturation != null){
			// Here the sample and the measurement key go to MeasurementInfo rather than a
			// preformatted string; the key must be the same one checked above.
			infos.add(new MeasurementInfo(sample, "percentage"));
		}
		if(pulseRate != null){
			infos.add(new MeasurementInfo(sample, "pulseRate"));
		}
		return infos;
	}
}
