/*
 * Turns element rectangles reported by a WebView's page script into pixel rectangles clipped to
 * the area currently captured for the view. Each report is stored as a timestamped snapshot along
 * with the scroll offset and density at that moment. Scroll and scale events append a copy of the
 * latest snapshot with new offsets and refresh the expiring triggers. getRectList rebuilds
 * visibleRects lazily, only when cacheValid was cleared or the visible area moved. viewSnapshots
 * is guarded by its own lock and each ExpiringFlag by itself, while cacheValid and density are
 * volatile because the JavaScript bridge and the UI thread both write them.
 */
package com.jalvibex.library.view;

import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.util.ObjectUtils;
import com.jalvibex.library.visibility.web.ScreenStateListener;
import com.jalvibex.library.visibility.web.ScrollListener;
import com.jalvibex.library.visibility.web.ViewHierarchyHooker;
import com.jalvibex.library.visibility.web.ViewNode;
import com.jalvibex.library.visibility.web.ViewSnapshot;
import com.jalvibex.library.visibility.web.WebEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewVisibilityTracker extends WindowRecord {
    public static final String TAG = "n";

    /**
     * Weak reference to the scrollable view passed to the constructor; setBounds casts it to
     * WebView, so it must be one.
     */
    public final WeakReference<View> viewRef2;
    /**
     * Snapshots in arrival order, so the last entry is the most recent and recordScroll copies its
     * nodes.
     */
    public final List<TimestampedValue<ViewSnapshot>> viewSnapshots = new ArrayList<>();

    public final List<RectEntry> visibleRects = new ArrayList<>();
    /**
     * Reused buffer that computeVisibleRect clears and refills on each call.
     */
    public final ArrayList<RectEntry> scratchRects = new ArrayList<>();

    public final ExpiringFlag focusTrigger = new ExpiringFlag(ExpiringFlag.Mode.OnFalse);
    public final ExpiringFlag scaleTrigger = new ExpiringFlag(ExpiringFlag.Mode.OnTrue);
    public final ExpiringFlag scrollTrigger = new ExpiringFlag(ExpiringFlag.Mode.OnTrue);
    public final ExpiringFlag scrollStartTrigger = new ExpiringFlag(ExpiringFlag.Mode.OnTrue);
    public final ExpiringFlag pressTrigger = new ExpiringFlag(ExpiringFlag.Mode.OnFalse);

    public Integer smallThreshold;
    public Integer largeThreshold;

    /**
     * Cleared by every writer of snapshots or rects; getRectList sets it back to true before
     * rebuilding.
     */
    public volatile boolean cacheValid;

    public boolean forceFullList;
    public Rect lastRect;

    /**
     * Density recorded with each new snapshot; starts from the display metrics and is then updated
     * by recordScroll.
     */
    public volatile float density;

    public final WebEventListener webListener = new WebEventListener() {
        @Override
        @JavascriptInterface
        public void onFocusChanged(String type) {
            super.onFocusChanged(type);
            synchronized (focusTrigger) {
                // Any type other than "focus", null included, sets the flag to false.
                focusTrigger.setValue("focus".equals(type));
            }
        }

        @Override
        @JavascriptInterface
        public void onViewsUpdated(String viewsJson) {
            super.onViewsUpdated(viewsJson);
            synchronized (viewSnapshots) {
                // Trimmed with the same 600 window that computeVisibleRect uses for capture rects.
                EntryTrimmer.Companion.trimOlderThan(viewSnapshots, 600L);

                ViewNode[] nodes = ViewNode.parse(viewsJson);
                ViewSnapshot snapshot = new ViewSnapshot(nodes);
                View view = viewRef2.get();
                // Without the view the snapshot keeps its default scroll offsets.
                if (view != null) {
                    snapshot.scrollX = view.getScrollX();
                    snapshot.scrollY = view.getScrollY();
                }
                snapshot.density = density;
                viewSnapshots.add(new TimestampedValue<>(snapshot, System.currentTimeMillis()));
            }
            // Cleared after the lock is released, so getRectList rebuilds on its next call.
            cacheValid = false;
        }
    };

    public final ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScale(float scale, float newDensity) {
            View view = viewRef2.get();
            if (view == null) { return; }
            // Keeps the current scroll position but passes the new density, so recordScroll sees a
            // scale change.
            recordScroll(view.getScrollX(), view.getScrollY(), newDensity);
        }
    };

    public final ScreenStateListener stateListener = new ScreenStateListener() {
        @Override
        public void onPressStart() {
            synchronized (pressTrigger) {
                pressTrigger.setValue(true);
            }
        }

        @Override
        public void onPressEnd() {
            synchronized (pressTrigger) {
                pressTrigger.setValue(false);
            }
        }

        @Override
        public void onScrollStart() {
            synchronized (scrollStartTrigger) {
                // Starting a scroll also ends any press in progress.
                scrollStartTrigger.refresh(true);
            }
            synchronized (pressTrigger) {
                pressTrigger.setValue(false);
            }
        }
    };

    public ViewVisibilityTracker(View screen, View view, View scrollableScreen) {
        super(screen, view, false);
        viewRef2 = new WeakReference<>(scrollableScreen);
        density = Jalvibex2.getInstance().getDeviceInfoProvider().getDisplayMetrics(Jalvibex2.getInstance().getContext()).density;
        installScrollListener(scrollableScreen);
    }

    public WebEventListener getWebListener() {
        return webListener;
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public ScreenStateListener getStateListener() {
        return stateListener;
    }

    @Override
    public boolean isTrackedView(View view) {
        if (view instanceof WebView) {
            // Returns false for WebViews that ViewHierarchyHooker reports as hooked and true for
            // every other view.
            return !ViewHierarchyHooker.isWebViewHooked((WebView)view);
        }
        return true;
    }

    @Override
    public void setBounds(int newCaptureLeft, int newCaptureTop, int newCaptureRight, int newCaptureBottom, int oldCaptureLeft, int oldCaptureTop, int oldCaptureRight, int oldCaptureBottom) {
        WebView webView = (WebView) viewRef2.get();
        if (webView == null) return;

        int oldW = oldCaptureRight - oldCaptureLeft;
        int oldH = oldCaptureBottom - oldCaptureTop;
        int newW = newCaptureRight - newCaptureLeft;
        int newH = newCaptureBottom - newCaptureTop;

        // A zero width or height on either side skips the check, so the first layout from an empty
        // size never triggers a new report.
        if (oldW == 0 || oldH == 0 || newW == 0 || newH == 0) return;

        boolean sizeChanged = (oldW != newW || oldH != newH);
        if (sizeChanged) {
            // Ask the page script to report its hidden views again after a resize
            String script = "(function() { if (window.jalvibex) { window.jalvibex.updateCurrentHiddenViews(); } })()";
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    public void addRect(RectEntry rect) {
        super.addRect(rect);
        cacheValid = false;
    }

    @Override
    public void removeRect(int index) {
        super.removeRect(index);
        cacheValid = false;
    }

    @Override
    public boolean isValidAt(long rectTime) {
        synchronized (focusTrigger) {
            return focusTrigger.isActiveSince(rectTime);
        }
    }

    @Override
    public boolean isStale(long rectTime) {
        synchronized (scaleTrigger) {
            return scaleTrigger.isActiveSince(rectTime);
        }
    }

    @Override
    public boolean isExcluded(long rectTime) {
        synchronized (scrollTrigger) {
            return scrollTrigger.isActiveSince(rectTime);
        }
    }

    public boolean isPressDue(long rectTime) {
        synchronized (pressTrigger) {
            return pressTrigger.isActiveSince(rectTime);
        }
    }

    public boolean isScrollStartDue(long rectTime) {
        synchronized (scrollStartTrigger) {
            return scrollStartTrigger.isActiveSince(rectTime);
        }
    }

    private int getSmallThreshold() {
        if (smallThreshold == null) {
            // If there is no context, both thresholds stay null, this returns 0 and the next call
            // tries again; with 0 no scroll counts as minor.
            initThresholds();
        }
        return (smallThreshold == null) ? 0 : smallThreshold;
    }

    private int getLargeThreshold() {
        if (largeThreshold == null) {
            initThresholds();
        }
        return (largeThreshold == null) ? 0 : largeThreshold;
    }

    private void initThresholds() {
        if (Jalvibex2.getInstance().getContext() != null) {
            DisplayMetrics metrics = Jalvibex2.getInstance().getDeviceInfoProvider().getDisplayMetrics(Jalvibex2.getInstance().getContext());
            // At density 2 this gives 4 px for the small threshold and 30 px for the large one.
            smallThreshold = Math.round(2 * metrics.density);
            largeThreshold = Math.round(15 * metrics.density);
        }
    }

    private Rect computeVisibleRect() {
        final View view = viewRef2.get();
        // Returns null when the view has been collected, and getRectList then produces an empty
        // list.
        if (view == null || view.getContext() == null) { return null; }
        long now = System.currentTimeMillis();
        int statusBarHeight = Jalvibex2.getInstance().getDeviceInfoProvider().getStatusBarHeight(view.getContext());

        scratchRects.clear();
        // Collects capture rects from the last 600 ms and writes them into scratchRects; their
        // union is the area that node bounds are clipped to.
        RectEntry.computeCaptureRects(getWindowRects(),
                null,
                null,
                now - 600L,
                now,
                statusBarHeight,
                scratchRects);

        if (scratchRects.size() == 0) { return null; }

        return RectEntry.unionRects(scratchRects);
    }

    @Override
    public List<RectEntry> getRectList() {
        // In full-list mode the window rects are returned directly and the cache is left as it is.
        if (forceFullList) {
            return getWindowRects();
        }
        Rect visibleRect = computeVisibleRect();
        // Rebuilds when the cache was invalidated or the visible area changed, including a change
        // to or from null.
        if (!cacheValid || !ObjectUtils.equals(lastRect, visibleRect)) {
            // Marked valid before the build, so a snapshot reported meanwhile invalidates it again.
            cacheValid = true;
            visibleRects.clear();

            // findIndexFor reads the first and last window rect, so an empty window list must skip
            // the build.
            if (getWindowRects().size() > 0) {
                buildRects(visibleRect);
            }
            lastRect = visibleRect;
        }
        return visibleRects;
    }

    private int findIndexFor(TimestampedValue<ViewSnapshot> snapshot) {
        // Maps a snapshot to the window rect whose timestamp range holds it; for rects at 100, 200
        // and 300, a time of 50 gives 0, 250 gives 1 and 300 or more gives 2.
        if (snapshot.timestamp < getWindowRects().get(0).timestamp) { return 0; }
        if (snapshot.timestamp >= getWindowRects().get(getWindowRects().size() - 1).timestamp) {
            return getWindowRects().size() - 1;
        }

        for (int i = 0; i < getWindowRects().size() - 1; i++) {
            if (snapshot.timestamp >= getWindowRects().get(i).timestamp
                    && snapshot.timestamp < getWindowRects().get(i + 1).timestamp) {
                return i;
            }
        }
        return 0;
    }

    private void buildRects(Rect boundingRect) {
        // With no visible area, visibleRects stays empty.
        if (boundingRect == null) { return; }

        synchronized (viewSnapshots) {
            for (int index = 0; index < viewSnapshots.size(); index++) {
                TimestampedValue<ViewSnapshot> snapshot = viewSnapshots.get(index);
                if (snapshot.value.nodes.length == 0) { continue; }

                int windowIndex = findIndexFor(snapshot);
                final RectEntry window = getWindowRects().get(windowIndex);
                // The offset moves page coordinates into the bounding rect's space, after the
                // scroll recorded with this snapshot is removed.
                int dx = boundingRect.left - snapshot.value.scrollX;
                int dy = boundingRect.top - snapshot.value.scrollY;
                // Only the nodes of the newest snapshot are marked pinned.
                boolean pinned = index == viewSnapshots.size() - 1;
                for (int i = 0; i < snapshot.value.nodes.length; i++) {
                    Rect snapshotRect = snapshot.value.nodes[i].bounds;
                    Rect nodeBounds = new Rect();
                    float scale = snapshot.value.density;
                    // Scale page coordinates to pixels and clip them to the visible area
                    nodeBounds.left = (int) Math.round(Math.floor(snapshotRect.left * scale)) + dx;
                    nodeBounds.left = Math.max(boundingRect.left, nodeBounds.left);
                    nodeBounds.top = (int) Math.round(Math.floor(snapshotRect.top * scale)) + dy;
                    nodeBounds.top = Math.max(boundingRect.top, nodeBounds.top);
                    nodeBounds.right = (int) Math.round(Math.ceil(snapshotRect.right * scale)) + dx;
                    nodeBounds.right = Math.min(boundingRect.right, nodeBounds.right);
                    nodeBounds.bottom = (int) Math.round(Math.ceil(snapshotRect.bottom * scale)) + dy;
                    nodeBounds.bottom = Math.min(boundingRect.bottom, nodeBounds.bottom);
                    RectEntry rect = new RectEntry(snapshot.timestamp, nodeBounds, window.windowId);
                    rect.pinned = pinned;
                    visibleRects.add(rect);
                }
            }
        }
    }

    @Override
    public void reset() {
        // From Android M on, the scroll-change listener reports scrolls itself, so only older
        // versions poll the position here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { return; }

        View view = viewRef2.get();
        if (view != null) {
            recordScroll(view.getScrollX(), view.getScrollY(), this.density);
        }
    }

    public void setForceFullList(boolean value) {
        forceFullList = value;
    }

    /**
     * The two int arguments are the view's scroll position, not a delta; every caller passes
     * getScrollX and getScrollY, or the listener's new scroll values.
     */
    private void recordScroll(int dx, int dy, float newDensity) {
        boolean scale;
        boolean majorScroll;
        synchronized (viewSnapshots) {
            // Without an earlier snapshot there are no nodes to copy, so nothing is recorded and
            // no trigger is refreshed.
            if (viewSnapshots.size() == 0) { return; }

            int threshold = getSmallThreshold();
            ViewSnapshot viewSnapshot = viewSnapshots.get(viewSnapshots.size() - 1).value;
            // Compares against the density stored before this call, so a scale counts when the
            // density changes by at least 0.01.
            scale = Math.abs(density - newDensity) >= 0.01;
            boolean minorScroll = Math.abs(viewSnapshot.scrollX - dx) < threshold
                    && Math.abs(viewSnapshot.scrollY - dy) < threshold;
            // Small movements are ignored unless the scale changed
            if (minorScroll && !scale) { return; }

            threshold = getLargeThreshold();
            // At density 2, the large threshold is 30 px; moving scrollY from 100 to 103 stays
            // under the 4 px small threshold and is dropped, while moving to 140 differs by 40 and
            // is a major scroll.
            majorScroll = Math.abs(viewSnapshot.scrollX - dx) >= threshold
                    || Math.abs(viewSnapshot.scrollY - dy) >= threshold;

            EntryTrimmer.Companion.trimOlderThan(viewSnapshots, 600L);

            // The copy reuses the latest node list and only replaces the scroll and density, so
            // rects shift without a new report from the page.
            ViewSnapshot snapshot = new ViewSnapshot(viewSnapshot.nodes);
            snapshot.scrollX = dx;
            snapshot.scrollY = dy;
            snapshot.density = newDensity;
            viewSnapshots.add(new TimestampedValue<>(snapshot, System.currentTimeMillis()));
        }

        // Updated after the comparison above, so the next call compares against this density.
        density = newDensity;
        cacheValid = false;

        synchronized (scaleTrigger) {
            // Refreshed with false as well, which lets the flag record that the latest scroll was
            // not a scale or not major.
            scaleTrigger.refresh(scale);
        }
        synchronized (scrollTrigger) {
            scrollTrigger.refresh(majorScroll);
        }
    }

    private void installScrollListener(View scrollableView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            attachScrollListener(scrollableView);
        }
    }

    private void attachScrollListener(View scrollableView) {
        scrollableView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int dx, int dy, int oldScrollX, int oldScrollY) {
                // The listener's arguments are the new scroll position, and density is passed
                // unchanged, so only a scroll is detected here.
                recordScroll(dx, dy, density);
            }
        });
    }
}
