package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.oxygenSaturation;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.github.mikephil.charting.components.AxisBase;

/**
 * Viewer that plots saturation and pulse rate together as one combined "oxygenSaturation" type
 * instead of one measurement at a time.
 */
public class OxygenSaturationViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BloodOxygenation {

	public static OxygenSaturationViewerFragment newInstance(Uri sampleTypeUri) {
		final OxygenSaturationViewerFragment fragment = new OxygenSaturationViewerFragment();
		return setupInstance(fragment, sampleTypeUri);
	}


    /**
     * Sole entry in the data type list, so the hidden spinner has a single value.
     */
    private static final String BLOOD_OXYGENATION 			 = "oxygenSaturation";
    /**
     * Order matters: list clicks try the types in this order and stop at the first match.
     */
    private static final String[] BLOOD_OXYGENATION_TYPES    = new String[] { 
    	"percentage",
    	"pulseRate"
    };

    @Override
    protected GraphInfo getMeasurementValues(String... ignoredMeasurementTypes) {
        //NOTE: the requested measurement types are ignored; both blood oxygenation measurements are always fetched
        return super.getMeasurementValues(BLOOD_OXYGENATION_TYPES);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formattedValue = super.getFormattedValue(value, axis);
        // Example: a value of 97.2 with no parent label shows as "98".
        if(TextUtils.isEmpty(formattedValue)){
            //NOTE: fall back to the value rounded up when the parent gives no label
            formattedValue = String.valueOf((int)Math.ceil(value));
        }
        return formattedValue;
    }

    @Override
    protected boolean onListItemClicked(final int position) {
        //NOTE: The parent class handles 1 measurement type only, so try each type in 'BLOOD_OXYGENATION_TYPES'
        //in turn, stopping on the 1st one the parent handles, then restore the current measurement type.
        final String currentMeasurementType = mMeasurementType;
        // The finally block restores mMeasurementType on every path, including returns and
        // exceptions from the parent.
        try {
            for(String measurementType : BLOOD_OXYGENATION_TYPES){
                // The parent reads mMeasurementType, so it is swapped in before each attempt.
                mMeasurementType = measurementType;
                if(super.onListItemClicked(position)){
                    return true;
                }
            }
            return false;
        }finally{
            mMeasurementType = currentMeasurementType;
        }
    }

    @Override
    protected void setupMeasurementSpinner() {
        //NOTE: since we always fetch data for all our blood oxygenation measurements, we don't need 'measurement' selection.
        mDataTypes.clear();
        mDataTypes.add(BLOOD_OXYGENATION);
        // Keeps the current type in step with the single data type listed above.
        mMeasurementType = BLOOD_OXYGENATION;
        mSpinner.setVisibility(View.GONE);
    }

}
