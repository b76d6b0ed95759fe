package com.jalvibex.library.capture;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.util.FileHelper;
import com.jalvibex.library.util.Logger2;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoSegmenter {
    public static final String TAG = "c";
    public final ScreenCapture host;

    public ScheduledFuture<?> segmentTimer;
    public String currentPath;

    public VideoSegmenter(ScreenCapture host) {
        this.host = host;
    }

    /**
     * Calling this again while the timer is running does nothing. The first segment starts at
     * once, since the initial delay is 0.
     */
    public synchronized void start() {
        if (segmentTimer != null) {
            return;
        }

        long segmentDurationMSec = Jalvibex2.getInstance().getRecordingConfig().getVideoFragmentDuration();
        segmentTimer = Jalvibex2.getInstance().getScheduledExecutor().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                switchSegment(true);
            }
        }, 0, segmentDurationMSec, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        // Runs before the timer is cleared, because switchSegment does nothing once segmentTimer
        // is null. This is how the last fragment gets finished.
        switchSegment(false);
        if (segmentTimer != null) {
            segmentTimer.cancel(false);
            // cleared so that a later start() schedules the timer again
            segmentTimer = null;
        }
    }

    private synchronized void switchSegment(boolean createFragment) {
        try {
            if (segmentTimer == null) {
                return;
            }

            long fragmentTime = System.currentTimeMillis();

            boolean isFirstFragment = host.isFirstFragment();
            if (!isFirstFragment) {
                // The closing fragment's duration is measured from its recorded start to now.
                long durationMs = fragmentTime - host.getLastFragmentTime();
                VideoInfoItem videoInfoItem = host.getVideoInfo().get(currentPath);
                if (videoInfoItem == null) {
                    Logger2.warn(TAG, "Didn't find VideoInfoItem for path [" + currentPath + "] in updateVideoInfoItem() method. durationMs = " + durationMs);
                } else {
                    videoInfoItem.DurationMs = durationMs;
                }

                // Written back even when the item is null, which stores a null entry for that
                // path.
                host.getVideoInfo().put(currentPath, videoInfoItem);

                Jalvibex2.getInstance().saveVideoInfo(false);
            }

            Jalvibex2 jalvibex = Jalvibex2.getInstance();
            if (createFragment) {
                String name = jalvibex.getRecordingConfig().getVideoFileName();
                currentPath = jalvibex.getFileStorage().getVideoFilePath(fragmentTime, name, true);

                jalvibex.getEventsWriter().startEventsFragment(currentPath, fragmentTime, isFirstFragment);

                VideoInfoItem item = new VideoInfoItem(fragmentTime, false, jalvibex.getRecordingConfig().getVideoFormat(), jalvibex.getOrientation());
                host.getVideoInfo().put(currentPath, item);

                File file = new File(currentPath);
                FileHelper.prepareFile(file, true);

                host.setFragmentStartTime(fragmentTime);
            } else {
                jalvibex.getEventsWriter().finishEventsFragment(fragmentTime);
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger2.error(TAG, "switchEventsFragments() failed", e);
        }
    }
}
