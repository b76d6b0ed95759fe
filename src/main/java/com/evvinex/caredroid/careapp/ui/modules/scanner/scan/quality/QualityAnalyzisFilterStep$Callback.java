/*
 * Receives a quality step's outcome: the frame's own quality and the averaged quality with its
 * focus and luminance verdicts, or else a cancellation.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.quality;

import com.evvinex.caredroid.CareScanJniWrapper;

public interface QualityAnalyzisFilterStep$Callback {
    void onQualityAnalyzisDone(CareScanJniWrapper.ImageQuality result, CareScanJniWrapper.ImageQuality averageImageQuality, boolean isInFocus,
                               boolean isLuminanceOk);

    void onQualityAnalyzisCancelled();

}
