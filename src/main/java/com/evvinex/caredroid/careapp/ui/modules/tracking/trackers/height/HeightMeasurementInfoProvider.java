/*
 * Turns a height sample into at most one display line, formatted by the measurement's own
 * HeightDataType; an absent height yields an empty list.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.height;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

import java.util.ArrayList;
import java.util.List;

public class HeightMeasurementInfoProvider implements
		MeasurementInfo.Provider, SampleTypes.Height {

	@Override
	public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
		List<MeasurementInfo> infos = new ArrayList<MeasurementInfo>();
		Measurement height = sample.getMeasurement("height");
		if(height != null){
			// The data type is cast, so a height measurement whose data type is not a
			// HeightDataType throws ClassCastException here.
			HeightDataType heightDataType = (HeightDataType)height.getDataType();
			infos.add( new MeasurementInfo(heightDataType.formatValue(height.getValue())));
		}
		return infos;
	}


}
