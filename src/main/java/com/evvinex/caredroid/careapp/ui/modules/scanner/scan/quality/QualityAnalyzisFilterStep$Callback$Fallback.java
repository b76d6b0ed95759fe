/*
 * Implements the quality callback with empty methods and shares one instance, so
 * QualityAnalyzisFilterStep can put it in place of a null callback and call it without checks.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.quality;

import com.evvinex.caredroid.CareScanJniWrapper;

public final class QualityAnalyzisFilterStep$Callback$Fallback implements QualityAnalyzisFilterStep$Callback {
    @Override
    public final void onQualityAnalyzisDone(CareScanJniWrapper.ImageQuality result, CareScanJniWrapper.ImageQuality averageImageQuality,
                                            boolean isInFocus, boolean isLuminanceOk) {
    }

    @Override
    public final void onQualityAnalyzisCancelled() {
    }

    public final static QualityAnalyzisFilterStep$Callback INSTANCE = new QualityAnalyzisFilterStep$Callback$Fallback();
}
