/*
 * Turns a nausea sample into at most one display line, the "nauseaOneToTen" measurement formatted
 * by ScaleDataType.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.nauseaOneToTen;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;

import java.util.ArrayList;
import java.util.List;

public class NauseaOneToTenMeasurementInfoProvider implements MeasurementInfo.Provider, SampleTypes.Nausea {

	@Override
	public List<MeasurementInfo> getInfos(Resources resources, Sample sample) {
		List<MeasurementInfo> infos = new ArrayList<MeasurementInfo>();
		Measurement nauseaOneToTen = sample.getMeasurement("nauseaOneToTen");
		// Without that measurement nothing is added, so the returned list has no entry at all for
		// this sample.
		if(nauseaOneToTen != null){
			infos.add(new MeasurementInfo(ScaleDataType.format(resources, nauseaOneToTen)));
		}
		return infos;
	}
}
