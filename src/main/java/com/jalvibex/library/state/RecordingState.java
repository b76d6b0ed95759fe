/*
 * Snapshots the core's limited flag and disk memory level and reports readiness from them. update
 * must run before isReady gives a meaningful answer.
 */
package com.jalvibex.library.state;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.data.DiskMemoryLevel;

public class RecordingState {
    public boolean limited;
    public DiskMemoryLevel diskLevel;

    public void update(final JalvibexCore core) {
        this.limited = core.isLimited();
        this.diskLevel = core.getDiskMemoryLevel();
    }

    public boolean isReady() {
        // Readiness requires a normal disk level and no limit. For example, a normal disk level
        // with limited set to true is not ready.
        return DiskMemoryLevel.isNormal(this.diskLevel) && !this.limited;
    }
}
