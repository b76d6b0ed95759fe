/*
 * Drops touch events falling inside skipped frame ranges. The constructor normalizes the Start/End
 * marker list in place, first collapsing repeated types and then removing zero-length pairs.
 * filter then rejects a touch that lies more than 50 ms inside a range, and allows 50 ms of slack
 * at each boundary.
 */
package com.jalvibex.library.events.processors;

import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.serverapi.data.event.TouchEvent;
import com.jalvibex.library.util.CollectionUtils;

import java.util.List;

public class SkipFrameFilter implements Filter<TouchEvent> {
    public List<SkipFrameEvent> skipFrames;

    public SkipFrameFilter(List<SkipFrameEvent> skipFrames) {
        this.skipFrames = skipFrames;
        if (skipFrames != null) {
            this.collapseDuplicates();
            this.removePairs();
        }
    }

    // Keeps only the first Start and the last End of each run of same-typed events
    private void collapseDuplicates() {
        // lastIndex marks where the current run of same-typed markers began.
        SkipFrameEvent.Type lastType = null;
        int lastIndex = 0;
        for (int i = 0; i < this.skipFrames.size(); ++i) {
            final SkipFrameEvent skipFrame = this.skipFrames.get(i);

            int toRemove = 0;
            int toRemoveIndex = 0;

            if (skipFrame.type != lastType && lastType != null) {
                // When a new type appears, the previous run spans lastIndex to i-1. Everything but
                // one of its markers is removed.
                toRemove = i - lastIndex - 1;
                toRemoveIndex = i - 1;
            } else if (i == this.skipFrames.size() - 1) {
                toRemove = i - lastIndex;
                toRemoveIndex = i;
            }

            for (int j = 0; j < toRemove; ++j) {
                // For a Start run, removal walks back from the run's end and keeps the element at
                // lastIndex, the first Start. For an End run, repeated removal at lastIndex shifts
                // later items down and keeps the last End.
                if (lastType == SkipFrameEvent.Type.Start) {
                    this.skipFrames.remove(toRemoveIndex--);
                } else {
                    this.skipFrames.remove(lastIndex);
                }

                // i is decremented per removal, so it keeps pointing at the current marker after
                // the list shrinks. Example: [S,S,S,E,E] becomes [S,E] with i ending at 1.
                --i;
            }


            if (skipFrame.type != lastType) {
                lastIndex = i;
                lastType = skipFrame.type;
            }
        }
    }

    // Drops Start/End pairs that share the same timestamp
    private void removePairs() {
        int i = 0;
        while (i < this.skipFrames.size())  {
            // This looks only at an adjacent Start followed by End. Collapsing first ensures types
            // alternate.
            if (this.skipFrames.get(i).type == SkipFrameEvent.Type.Start &&
                    i + 1 < this.skipFrames.size() &&
                    this.skipFrames.get(i + 1).type == SkipFrameEvent.Type.End) {
                if (this.skipFrames.get(i).timestamp == this.skipFrames.get(i + 1).timestamp) {
                    // Removing index i twice deletes both the Start and the End. i is not
                    // advanced, so the new pair at i is checked next.
                    this.skipFrames.remove(i);
                    this.skipFrames.remove(i);
                    continue;
                }

                i += 2;
            } else {
                ++i;
            }
        }
    }

    @Override
    public TouchEvent filter(TouchEvent input) {
        // An empty or null marker list, or a null touch, returns the input as is.
        if (CollectionUtils.isEmpty(this.skipFrames) || input == null) {
            return input;
        }

        int i = 0;
        while (i < this.skipFrames.size()) {
            SkipFrameEvent skip = this.skipFrames.get(i);
            // A leading End means skipping ran from before the first marker. Touches earlier than
            // 50 ms before it are dropped.
            if (i == 0 && skip.type == SkipFrameEvent.Type.End &&
                    input.timestamp < skip.timestamp - 50) {
                return null;
            }

            // A trailing unpaired Start skips everything after it. This is reached only when the
            // index lands on the last element.
            if (i == this.skipFrames.size() - 1 && skip.type == SkipFrameEvent.Type.Start &&
                    input.timestamp > skip.timestamp + 50) {
                return null;
            }

            if (i + 1 < this.skipFrames.size() &&
                    skip.type == SkipFrameEvent.Type.Start) {
                final SkipFrameEvent nextSkip = this.skipFrames.get(i + 1);
                // Both bounds are strict and each is padded by 50 ms. With Start 1000 and End
                // 2000, a touch at 1100 is dropped, while touches at 1040 or 1960 are kept.
                if (input.timestamp > skip.timestamp + 50 &&
                        input.timestamp < nextSkip.timestamp - 50) {
                    return null;
                }
                // Each Start consumes its following marker as the range end.
                i += 2;
            } else {
                ++i;
            }
        }

        return input;
    }

    @Override
    public boolean isChanged() {
        return false;
    }
}
