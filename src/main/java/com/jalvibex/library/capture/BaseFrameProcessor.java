/*
 * Holds the FrameWriter that frame processors write to and works out how long to wait before the
 * next frame: the configured frame duration, or three times the time elapsed since the given
 * timestamp when that is longer.
 */
package com.jalvibex.library.capture;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.data.FrameRate;

public abstract class BaseFrameProcessor {
    public final FrameWriter frameSource;

    public BaseFrameProcessor(FrameWriter frameSource) {
        this.frameSource = frameSource;
    }

    public static long computeFrameDuration(Long lastFrameTime) {
        final long minimumFrameDuration = FrameRate.getFrameDurationMs(Jalvibex2.getInstance().getSettings().getFrameRate(), 100L);
        long frameDuration = minimumFrameDuration;

        if (lastFrameTime != null) {
            // With a 33 ms minimum and 20 ms elapsed, round(60.0) = 60 replaces 33, while 10 ms
            // elapsed gives 30 and keeps 33; a null timestamp always yields the minimum.
            long maxFrameDuration = Math.round((System.currentTimeMillis() - lastFrameTime) * 3.0);

            if (maxFrameDuration > minimumFrameDuration) {
                frameDuration = maxFrameDuration;
            }
        }

        return frameDuration;
    }
}
