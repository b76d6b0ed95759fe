/*
 * Viewer fragment for HIV samples that adds nothing to the base viewer except a factory method
 * returning this type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.CD4;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;

public class CD4ViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.Hiv {

    /**
     * Creates the fragment and passes it to the base class's setupInstance with the identifier
     * type, which returns the configured instance.
     */
    public static CD4ViewerFragment newInstance(Uri identifierType) {
        return setupInstance(new CD4ViewerFragment(), identifierType);
    }
}
