/*
 * Captures the app's visible windows with PixelCopy and combines them into one bitmap, which is
 * then passed to the frame writer as a video frame. Each run of captureRunnable takes the shared
 * capture lock, reads the window list by reflection on the window manager, orders it bottom to top
 * and trims it at the topmost non-floating window, or falls back to the current activity's window.
 * It then issues up to six pixel copies for the top three targets into the FrameCopy slots. Each
 * copy callback takes the same lock and counts toward completedCount; the last one runs
 * drawFrames, which paints every slot onto the canvas, writes the frame and schedules the next
 * run. frameCount2 is the number of copies in flight: while it is above zero a video run returns
 * at once, and it is reset after the frame is drawn or dropped.
 */
package com.jalvibex.library.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.Orientation;
import com.jalvibex.library.data.ActivityThemeInfo;
import com.jalvibex.library.events.touch.WindowReflection;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.HandlerUtils;
import com.jalvibex.library.util.IntHolder;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.ObjectUtils;
import com.jalvibex.library.util.RectUtils;
import com.jalvibex.library.util.gui.ViewUtils;
import com.jalvibex.library.view.ViewStateTracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The Surface and SurfaceView overloads of PixelCopy exist from API 24; the Window overload used
 * in requestPixelCopy needs API 26 and is guarded at runtime.
 */
@TargetApi(24)
public class FrameCapturer extends FrameCaptureBase {

    public static final String TAG = "g";

    /**
     * Number of FrameCopy slots the current frame waits for. captureFrames first sets it to
     * min(targets, 3), then to the real number of issued slots. It is set back to zero when a
     * frame is drawn or dropped, and zero is what lets obtainNextFrame start a new video frame.
     */
    public int frameCount2;
    /**
     * Callbacks received for the current frame; the frame is composed when it reaches frameCount2.
     */
    public int completedCount;

    /**
     * Either a whole window (window mode) or a window's root view plus its Surface (surface mode).
     * Each setter clears the other mode's fields, so getView and requestPixelCopy can tell which
     * is in use. Instances are pooled through obtainTarget and reused on every capture.
     */
    public static class CaptureTarget {
        public Window window;
        public View view;
        public Surface surface;

        private CaptureTarget() {}

        /**
         * Drops all references, so a pooled target does not keep a window or view reachable
         * between captures.
         */
        public void release() {
            setWindowTarget(null);
        }

        public void setSurfaceTarget(View view, Surface surface) {
            this.view = view;
            this.surface = surface;
            this.window = null;
        }

        public void setWindowTarget(Window window) {
            this.window = window;
            this.view = null;
            this.surface = null;
        }

        public View getView() {
            // In window mode this is the decor view, which peekDecorView returns as null while it
            // has not been created.
            return window != null ? window.peekDecorView() : view;
        }
    }

    /**
     * One slot per pending PixelCopy request, holding the destination bitmap and the bounds and
     * orientation used later to place it. It is an inner class so the callback can read and update
     * the capturer's shared frame state.
     */
    public class FrameCopy implements PixelCopy.OnPixelCopyFinishedListener
    {
        public Rect bounds;
        public Bitmap bitmap;
        public Orientation orientation;
        public boolean fromSurfaceView;
        public boolean hasFrame;
        public Point offset;
        public Rect surfaceRect;

        private FrameCopy() {}

        @Override
        public void onPixelCopyFinished(int copyResult) {
            // The same lock is held by captureLocked while requests are issued, so callbacks see
            // the final value of frameCount2 and cannot race the capture run.
            Jalvibex2.getInstance().getCaptureLock().lock();
            boolean framesDrawn = false;
            try {
                // Callbacks that arrive after capture stopped, or after the frame was already
                // drawn or dropped (frameCount2 reset to 0, so 0 >= 0 holds), are ignored.
                if (!eventSink.isActive() || completedCount >= frameCount2) {
                    return;
                }

                // A surface view without a valid source or data only blanks its own slot, which
                // drawFrames paints black. Any other failed copy clears timestampMs, so the whole
                // frame is written as empty.
                if (fromSurfaceView && (copyResult == PixelCopy.ERROR_SOURCE_INVALID || copyResult == PixelCopy.ERROR_SOURCE_NO_DATA)) {
                    hasFrame = false;
                }
                else if (copyResult != PixelCopy.SUCCESS || frameCount2 == 0) {
                    // reset, we draw an empty frame
                    timestampMs = null;
                }

                completedCount++;

                // The last pending copy composes the frame
                if (completedCount == frameCount2) {
                    framesDrawn = true;
                    drawFrames();
                }
            }
            catch (Exception | OutOfMemoryError firstChanceException) {
                Logger2.error(TAG, "mObtainNextFrameRunnable failed", firstChanceException);
            }
            finally {
                // Resetting only after drawing keeps the guard in obtainNextFrame blocking new
                // video captures while copies are still pending.
                if (framesDrawn) {
                    frameCount2 = 0;
                }

                Jalvibex2.getInstance().getCaptureLock().unlock();
            }
        }

        /**
         * An offset of (0,0), which getScreenLocation returns when there is no scroll ancestor,
         * counts as no offset.
         */
        public boolean hasOffset() {
            return offset != null && (offset.x != 0 || offset.y != 0);
        }

        /**
         * Allocated lazily and reused by the slot; callers overwrite it in place.
         */
        public Rect getSurfaceRect() {
            if (surfaceRect == null) {
                surfaceRect = new Rect();
            }

            return surfaceRect;
        }

        /**
         * Marks the slot as having a frame; onPixelCopyFinished may clear this again for failed
         * surface view copies.
         */
        public void setFrame(Rect bounds, Bitmap bitmap, Orientation orientation, boolean isSurfaceView, Point offset) {
            this.bounds = bounds;
            this.bitmap = bitmap;
            this.orientation = orientation;
            this.fromSurfaceView = isSurfaceView;
            this.offset = offset;
            this.hasFrame = true;
        }
    }

    /**
     * captureFrames takes at most three targets, and captureTarget can issue two copies per target
     * (window plus surface view), so six slots always suffice.
     */
    private final static int POOL_SIZE = 6;

    public final FrameCopy[] frameCopies = new FrameCopy[POOL_SIZE];
    /**
     * Recent bitmaps keyed by makeCacheKey, at most six entries. Removed bitmaps are recycled by
     * entryRemoved.
     */
    public final BitmapPool bitmapPool = new BitmapPool(6);
    /**
     * Caches the SurfaceView found under each root view. A WeakReference to null is stored when
     * none exists, so the absence is cached too. Weak keys let detached views be collected.
     */
    public final WeakHashMap<View, WeakReference<SurfaceView>> surfaceViews = new WeakHashMap<>();
    /**
     * Caches getScreenLocation results per view; layoutChangeListener removes entries.
     */
    public final WeakHashMap<View, Point> viewPoints = new WeakHashMap<>();
    /**
     * Scratch list reused by collectWindowTargets; it is cleared before and after each use.
     */
    public final ArrayList<CaptureTarget> targetList = new ArrayList<>();
    /**
     * Source crop for drawFrames. Only top, right and bottom are ever assigned, so left stays 0.
     */
    public final Rect sourceRect = new Rect();

    /**
     * Grows to the largest number of targets a capture has needed; poolIndex marks the next free
     * entry.
     */
    public final List<CaptureTarget> targetPool = new ArrayList<>();

    public static class BitmapPool extends LruCache<Long, Bitmap> {
        public BitmapPool(int maxSize) {
            super(maxSize);
        }

        @Override
        public void entryRemoved(boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);

            if (oldValue != newValue) {
                oldValue.recycle();
            }
        }
    }

    public FrameCapturer(FrameWriter frameWriter, Handler handler, ScreenCapture state) {
        super(frameWriter, handler, state);

        for (int i = 0; i < frameCopies.length; i++) {
            // The slots are created once and reused for every frame.
            frameCopies[i] = new FrameCopy();
        }

        // Gives resultList one element, so the fallback in collectTargets can use set(0) instead
        // of add.
        resultList.add(null);
    }

    @Override
    public void reset() {
        // Evicting recycles every pooled bitmap through entryRemoved.
        bitmapPool.evictAll();
        frameCount2 = 0;

        // With settings and frameCount cleared, the next frame sees no orientation change and
        // registers the scroll listener again.
        settings = null;
        frameCount = null;
    }

    @Override
    public void startCapture() {
        // Clears any stale in-flight count so the first video run is not blocked by the guard in
        // obtainNextFrame.
        frameCount2 = 0;
        updateScale(CaptureMode.Video);

        // The first capture runs 50 ms after start; later runs are rescheduled by obtainNextFrame
        // or drawFrames.
        HandlerUtils.schedule(captureRunnable, 50);
    }

    /**
     * A forced call waits for the capture lock. A normal call gives up when the lock is busy and
     * retries after one frame duration. The finally block releases the pooled targets and the lock
     * even when capture throws.
     */
    private void captureLocked(CaptureMode mode, boolean force) {
        if (force) {
            Jalvibex2.getInstance().getCaptureLock().lock();
        }
        else {
            if (!Jalvibex2.getInstance().getCaptureLock().tryLock()) {
                // The lock is busy: retry with the next frame
                HandlerUtils.schedule(captureRunnable, BaseFrameProcessor.computeFrameDuration(null));
                return;
            }
        }

        try {
            obtainNextFrame(mode);
        }
        finally {
            releaseTargets();
            Jalvibex2.getInstance().getCaptureLock().unlock();
        }
    }

    /**
     * Single-element list returned by the fallback in collectTargets; the same list object is
     * returned on every fallback.
     */
    public final ArrayList<CaptureTarget> resultList = new ArrayList<>();

    // Returns the views that should be drawn in the order of draw.
    // Returns null if screen capture is not possible
    private List<CaptureTarget> collectTargets(Activity activity) {

        // Each collection reuses pooled targets from the start, so targets returned by an earlier
        // call are overwritten and must not be kept.
        poolIndex = 0;

        List<CaptureTarget> views = collectWindowTargets(activity);

        if (!CollectionUtils.isEmpty(views)) {
            return views;
        }

        // Copying a Window with PixelCopy needs API 26, so older devices have no fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        // Fall back to copying the activity window as a whole
        Window window = getActivityWindow(activity);
        if (window != null) {
            CaptureTarget target = obtainTarget();
            target.setWindowTarget(window);
            resultList.set(0, target);
            return resultList;
        }

        return null;
    }

    /**
     * Returns the activity's window only when the activity is usable, not excluded, and its decor
     * view exists and is attached; otherwise it returns null.
     */
    public static Window getActivityWindow(Activity activity) {
        if (!ViewUtils.canBeUsed(activity) ||
            activity.getWindow() == null ||
            isExcludedActivity(activity)) {
            return null;
        }

        // The decor view must be attached to a window before it can be copied
        View contentView = activity.getWindow().peekDecorView();
        return contentView != null && ViewUtils.isAttachedToWindowSafe(contentView) ? activity.getWindow() : null;
    }

    /**
     * Releases every pooled target, not only those used by the last capture.
     */
    private void releaseTargets() {
        for (CaptureTarget target : targetPool) {
            target.release();
        }
    }

    /**
     * A layout change on a scroll ancestor drops its cached location, so it is read again.
     */
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            synchronized (viewPoints) {
                viewPoints.remove(v);
            }
        }
    };

    /**
     * Looks up the SurfaceView once per root view and then serves it from the cache, including a
     * cached "none". Removing the listener before adding it keeps a single registration on the
     * view across calls.
     */
    private SurfaceView findSurfaceView(View view) {
        SurfaceView result;
        synchronized (surfaceViews) {
            WeakReference<SurfaceView> surfaceView = surfaceViews.get(view);

            if (surfaceView != null) {
                return surfaceView.get();
            }

            result = ViewUtils.getViewOfType(view, SurfaceView.class);
            surfaceViews.put(view, new WeakReference<>(result));
        }

        view.removeOnLayoutChangeListener(layoutListener);
        view.addOnLayoutChangeListener(layoutListener);

        return result;
    }

    /**
     * Finds the first base-application window whose context is the given activity, or returns -1.
     * The cast is valid because collectFromWindowManager only keeps views with
     * WindowManager.LayoutParams.
     */
    public static int indexOfActivityWindow(ArrayList<CaptureTarget> viewList, Activity activity) {
        for (int i = 0; i < viewList.size(); i++) {
            View v = viewList.get(i).view;
            WindowManager.LayoutParams wp = (WindowManager.LayoutParams) v.getLayoutParams();
            if (wp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                if ((Activity) ViewUtils.getContext(v) == activity) {
                    return i;
                }
            }
        }

        return -1;
    }

    // Swaps the activity's window with the last overlay window that follows it,
    // so that the overlay is not drawn under the activity window
    public static void sortActivityWindowLast(ArrayList<CaptureTarget> viewList, Activity activity) {
        // Example: for [A (activity), B overlay, C, D overlay], the scan from the end finds D at 3
        // and swaps it with A, giving [D, B, C, A].
        int windowIndex = indexOfActivityWindow(viewList, activity);
        // If the activity window is missing or already last, nothing is moved.
        if (windowIndex < 0 || windowIndex >= viewList.size() - 1) {
            return;
        }

        int pos = 0;
        // The scan stops at windowIndex itself. If only the activity window matches, or nothing
        // matches (pos stays 0), then pos is not greater than windowIndex and no swap happens.
        for (int i = viewList.size() - 1; i >= windowIndex; i--) {
            if (isOverlayWindow(viewList.get(i).view)) {
                pos = i;
                break;
            }
        }

        if (pos > windowIndex) {
            CaptureTarget temp = viewList.get(windowIndex);
            viewList.set(windowIndex, viewList.get(pos));
            viewList.set(pos, temp);
        }
    }

    /**
     * Only TYPE_APPLICATION windows whose context is a ContextThemeWrapper around an Activity are
     * considered.
     */
    public static void sortDialogsAboveActivities(ArrayList<CaptureTarget> viewList) {
        // A dialog window that comes before its activity's window would be drawn under it.
        // Swap them so that the dialog is drawn over the activity.
        for (int i = 0; i < viewList.size(); i++) {
            CaptureTarget target = viewList.get(i);

            WindowManager.LayoutParams wp = (WindowManager.LayoutParams) target.view.getLayoutParams();
            if (wp.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                if (target.view.getContext() instanceof ContextThemeWrapper) {
                    ContextThemeWrapper themeWrapper = ((ContextThemeWrapper)target.view.getContext());
                    if (themeWrapper.getBaseContext() instanceof Activity) {
                        int activityWindowIndex = indexOfActivityWindow(viewList, (Activity)themeWrapper.getBaseContext());
                        // Example: [D (dialog of A), X, A] has A at index 2 > 0, so the list
                        // becomes [A, X, D]. The loop then moves on, and the window swapped into i
                        // is not checked again.
                        if (activityWindowIndex > i) {
                            viewList.set(i, viewList.get(activityWindowIndex));
                            viewList.set(activityWindowIndex, target);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the window manager's parallel lists of root views and view roots; the caller has
     * checked that they have equal size. viewList and frameTimes are kept parallel. Non-activity
     * windows are appended with time 0 in window-manager order. Activity windows are inserted by
     * their activity's tracked timestamp. Activity windows with no known timestamp, and windows
     * whose Surface can't be read, are skipped.
     */
    private void collectFromWindowManager(List<?> viewsNullSafe, List<?> rootsNullSafe, ArrayList<CaptureTarget> viewList) {
        // frameTimes must start empty because its indices mirror viewList, which the caller
        // cleared.
        frameTimes.clear();

        pendingEvents.clear();

        Jalvibex2.getInstance().getActivityTracker().collectActivityTimes(pendingEvents);

        Field SurfaceField;
        for (int i = 0; i < viewsNullSafe.size(); i++) {
            View v = (View)viewsNullSafe.get(i);

            if (v == null ||
                v.getLayoutParams() instanceof WindowManager.LayoutParams == false) {
                continue;
            }

            Object viewRootImpl = rootsNullSafe.get(i);
            Surface surface;
            try {
                // Any reflection failure skips just this window instead of aborting the scan.
                SurfaceField = ReflectionAccessor.getSurfaceField(viewRootImpl);
                Object ms1 = SurfaceField.get(viewRootImpl);
                if (!(ms1 instanceof Surface)) {
                    continue;
                }

                surface = (Surface)ms1;

            }
            catch (Exception e) {
                continue;
            }

            WindowManager.LayoutParams wp = (WindowManager.LayoutParams) v.getLayoutParams();

            // Activity windows are ordered by their activity's timestamp
            if (wp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                Context context = ViewUtils.getContext(v);
                if (context != null && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    String instanceKey = ObjectUtils.getInstanceKey(activity);
                    Long existingHash = FrameCaptureBase.findTimestamp(pendingEvents, instanceKey);
                    if (existingHash != null) {
                        insertSorted(viewList, frameTimes, v, surface, existingHash);
                    }
                }
            }
            else {
                CaptureTarget target = obtainTarget();
                target.setSurfaceTarget(v, surface);
                viewList.add(target);

                // A time of 0 is never >= a positive activity timestamp, so insertSorted never
                // places an activity window before an earlier non-activity window.
                frameTimes.add(0L);
            }
        }
    }

    /**
     * Reads the view's view root and its Surface field by reflection; false unless that field
     * holds a valid Surface. Reflection errors propagate and end the capture run in
     * obtainNextFrame's catch.
     */
    private boolean isSurfaceValid(View view) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
        Method viewRootImplMethod = ReflectionAccessor.getViewRootImplMethod();
        Object viewRootImpl = viewRootImplMethod.invoke(view);
        Field SurfaceField = ReflectionAccessor.getSurfaceField(viewRootImpl);
        Object o = SurfaceField.get(viewRootImpl);

        if (o instanceof Surface) {
            Surface surface = (Surface) o;
            return surface.isValid();
        }
        return false;
    }

    /**
     * Next free index in targetPool; reset to 0 by collectTargets.
     */
    public int poolIndex;

    @Override
    public void forgetViewBounds(View view) {
        // Also drops the cached surface view lookup so it is searched again.
        super.forgetViewBounds(view);

        synchronized (surfaceViews) {
            surfaceViews.remove(view);
        }
    }

    /**
     * Inserts before the first entry whose time is >= timestampMs. Example: times [0, 500, 0] with
     * 300 gives [0, 300, 500, 0]; with 700 no entry matches and it is appended at the end.
     */
    private void insertSorted(ArrayList<CaptureTarget> viewList, ArrayList<Long> frameTimes, View view, Surface surface, Long timestampMs) {
        int position = 0;
        for (; position < viewList.size(); position++) {
            if (frameTimes.get(position) >= timestampMs) {
                break;
            }
        }

        CaptureTarget target = obtainTarget();
        target.setSurfaceTarget(view, surface);

        viewList.add(position, target);
        frameTimes.add(position, timestampMs);
    }

    /**
     * fastThrottle is read under its own lock because scrollListener sets it from the UI thread;
     * slowThrottle is read without it.
     */
    private boolean shouldSkipFrame() {
        synchronized (fastThrottle) {
            if (fastThrottle.get()) {
                return true;
            }
        }

        return slowThrottle.get();
    }

    private boolean captureFrames(List<CaptureTarget> captureTargets, Orientation capturingOrientation, CaptureMode captureMode) throws InvocationTargetException, NoSuchMethodException, IllegalAccessException, NoSuchFieldException {
        // Only the topmost three targets are captured
        frameCount2 = Math.min(captureTargets.size(), 3);
        completedCount = 0;

        // Example: with 5 targets, indices 2, 3 and 4 are captured, and index 4 is the topmost.
        int index = Math.max(0, captureTargets.size() - 3);
        // Shared slot cursor: each requestPixelCopy takes slot frameCounter.value and advances it.
        frameCounter.value = 0;
        for (; index < captureTargets.size(); index++) {
            // The orientation is checked before every target, so a rotation during the loop drops
            // the frame.
            if (Orientation.fromContext(Jalvibex2.getInstance().getContext()) != capturingOrientation) {
                // orientation changed: drop the frame
                timestampMs = null;
                frameCount2 = 0;
                return false;
            }

            CaptureTarget target = captureTargets.get(index);

            // Lower targets that can't be captured are skipped without a slot; only a failure of
            // the topmost target drops the frame.
            if (!captureTarget(target, capturingOrientation, captureMode, frameCounter)
                    && index == captureTargets.size() - 1) {
                // The topmost target could not be captured: drop the frame
                timestampMs = null;
                frameCount2 = 0;
                return false;
            }
        }

        // The real number of issued slots. It can be lower than min(size, 3) when targets were
        // skipped, or higher when surface views added copies. For example, 3 targets with 2 split
        // copies give 5.
        frameCount2 = frameCounter.value;
        return true;
    }

    /**
     * Unique per slot index and size while width and height stay below 10000. Example: 1080x1920
     * at index 2 gives 200000000 + 19200000 + 1080 = 219201080.
     */
    public static Long makeCacheKey(Rect r, int frameCopyIndex) {
        return frameCopyIndex * 100000000L + r.height() * 10000L + r.width();
    }

    /**
     * Tries keys for indices 0 to 5 at this size and returns the first cached bitmap not held by
     * slots 0 to frameCopyCount-1 of the current frame. The search stops at the first missing key,
     * and a new bitmap is created and stored under that key.
     */
    private Bitmap obtainBitmap(Rect r, int frameCopyCount) {
        Bitmap result;

        // Reuse a cached bitmap of the same size unless one of the frame copies in use holds it
        Long cacheKey = null;

        for (int i = 0; i < POOL_SIZE; i++) {
            cacheKey = makeCacheKey(r, i);
            result = bitmapPool.get(cacheKey);

            if (result != null) {
                boolean used = false;
                for (int fci = 0; fci < frameCopyCount; fci++) {
                    if (frameCopies[fci].bitmap == result) {
                        used = true;
                        break;
                    }
                }

                if (!used) {
                    return result;
                }
            } else {
                break;
            }
        }

        // The bitmap is the rect divided by scale; for example, 1080x1920 at scale 2 gives
        // 540x960.
        result = Bitmap.createBitmap((int)Math.round(r.width() / scale),
                                     (int)Math.round(r.height() / scale),
                                     Bitmap.Config.ARGB_8888);

        bitmapPool.put(cacheKey, result);

        return result;
    }

    /**
     * Returns false when the target can't be drawn now, issuing no copy. Otherwise it issues one
     * copy (window or surface view) or two (window then surface view), each taking the next slot.
     */
    private boolean captureTarget(CaptureTarget target,
                                  Orientation capturingOrientation,
                                  CaptureMode captureMode,
                                  IntHolder frameCounter2) throws NoSuchMethodException, NoSuchFieldException, IllegalAccessException, InvocationTargetException {
        DisplayMetrics displayMetrics = Jalvibex2.getInstance().getDisplayMetricsProvider().getDisplayMetrics(Jalvibex2.getInstance().getContext());

        View v = target.getView();

        if (v == null ||
            v.getWidth() <= 0 || v.getHeight() <= 0 ||
            !ViewUtils.isLaidOutSafe(v, true) ||
            !ViewUtils.isAttachedToWindowSafe(v) ||
            !v.isShown()) {

            return false;
        }

        if (!isSurfaceValid(v)) {
            return false;
        }

        Rect viewRect = getViewBounds(v);
        if (!isViewCapturable(v, viewRect))
            return false;

        // True only when the tracked bounds exist and are non-empty.
        boolean viewEntireViewSize = viewRect != null && viewRect.width() > 0 && viewRect.height() > 0;

        SurfaceView sv = findSurfaceView(v);

        if (sv != null && sv.getHolder() != null && sv.getHolder().getSurface() != null && sv.getHolder().getSurface().isValid() &&
            sv.getWidth() > 0 && sv.getHeight() > 0) {

            boolean keepBothBounds = false;

            // Copy the hosting view separately when the surface view covers less than 85% of it
            if (viewEntireViewSize) {
                // Example: view 1080x1920, surface 1080x600 gives (100 + 31.25) / 2 ≈ 65.6 < 85,
                // so both are copied. A 1080x1800 surface gives about 96.9, so only the surface
                // view is copied.
                float widthSurfacePercent = (float)sv.getWidth() / viewRect.width() * 100;
                float heightSurfacePercent = (float)sv.getHeight() / viewRect.height() * 100;
                float margin = (widthSurfacePercent + heightSurfacePercent) / 2;

                keepBothBounds = margin < 85;
            }

            if (keepBothBounds) {
                // First copy the hosting window
                requestPixelCopy(target, null, viewRect, capturingOrientation, captureMode, frameCounter2);

                // The first request has already advanced the counter, so this is the slot the
                // surface view copy will take.
                Rect svRect = frameCopies[frameCounter2.value].getSurfaceRect();
                svRect.set(viewRect);

                // svRect keeps the view's position, moved by the surface view's offset in the
                // window and sized to the surface view.
                applyWindowOffset(svRect, sv);

                if (RectUtils.isOnScreen(displayMetrics, svRect)) {
                    // then the surface view as an additional frame copy
                    frameCount2++;

                    requestPixelCopy(null, sv, svRect, capturingOrientation, captureMode, frameCounter2);
                }
            }
            else {
                // A null rect gets here only after isViewCapturable accepted the view's own size,
                // so the full view area is used.
                if (viewRect == null) {
                    viewRect = new Rect(0, 0, v.getWidth(), v.getHeight());
                }
                applyWindowOffset(viewRect, sv);

                requestPixelCopy(null, sv, viewRect, capturingOrientation, captureMode, frameCounter2);
            }
        }
        else if (viewEntireViewSize) {
            // no valid surface view, copy only the window
            requestPixelCopy(target, null, viewRect, capturingOrientation, captureMode, frameCounter2);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Adds the view's location in its window to the rect's current left and top, then sizes the
     * rect to the view. Example: rect top 100, view at y 240 and 600 tall gives top 340, bottom
     * 940.
     */
    private void applyWindowOffset(Rect rect, View surfaceView) {
        surfaceView.getLocationInWindow(locationBuffer);

        rect.left += locationBuffer[0];
        rect.top += locationBuffer[1];
        rect.right = rect.left + surfaceView.getWidth();
        rect.bottom = rect.top + surfaceView.getHeight();
    }

    /**
     * Fills the next slot and starts an asynchronous copy into the slot's bitmap. Video copies
     * report on the capturer's handler, and other modes on HandlerUtils' handler. The counter
     * advances even for a window target on API below 26, where no request is made.
     */
    private void requestPixelCopy(CaptureTarget captureTarget, SurfaceView surfaceView, Rect viewRect, Orientation capturingOrientation, CaptureMode captureMode, IntHolder frameCounter2) {
        if (captureTarget == null && surfaceView == null) {
            return;
        }

        Bitmap bitmap = obtainBitmap(viewRect, frameCounter2.value);

        FrameCopy frameCopy = frameCopies[frameCounter2.value];

        frameCounter2.value++;

        Handler handlerToUse;

        if (captureMode == CaptureMode.Video) {
            handlerToUse = handler;
        } else {
            handlerToUse = HandlerUtils.getHandler();
        }

        if (captureTarget != null) {
            // Window and surface copies carry no offset and are not treated as surface views when
            // drawing.
            frameCopy.setFrame(viewRect, bitmap, capturingOrientation, false, null);
            if (captureTarget.window != null) {
                // Copying a whole window requires API 26
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PixelCopy.request(captureTarget.window, bitmap, frameCopy, handlerToUse);
                }
            }
            else {
                PixelCopy.request(captureTarget.surface, bitmap, frameCopy, handlerToUse);
            }
        }
        else {
            // Surface view copies carry their scroll ancestor's screen location, which drawFrames
            // uses to crop rows above the ancestor.
            frameCopy.setFrame(viewRect, bitmap, capturingOrientation, true, getScreenLocation(surfaceView));

            PixelCopy.request(surfaceView, bitmap, frameCopy, handlerToUse);
        }
    }

    /**
     * Returns (0,0) when the view has no scroll ancestor and caches it. Otherwise it reads the
     * ancestor's screen location, which is not stored, so it is read again on every call, and
     * listens for the ancestor's layout changes.
     */
    private Point getScreenLocation(View view) {
        synchronized(viewPoints) {
            Point result = viewPoints.get(view);
            if (result != null) {
                return result;
            }

            View scrollable = ViewStateTracker.findScrollAncestor(view);
            if (scrollable == null) {
                result = new Point(0,0);
                viewPoints.put(view, result);
            }
            else {
                scrollable.getLocationOnScreen(locationBuffer);
                result = new Point(locationBuffer[0], locationBuffer[1]);

                scrollable.removeOnLayoutChangeListener(layoutChangeListener);
                scrollable.addOnLayoutChangeListener(layoutChangeListener);
            }

            return result;
        }
    }

    private boolean isViewCapturable(View v, Rect viewRect) {
        // Without bounds the view can only be captured when it has the screen size
        final boolean cantCaptureNow = viewRect == null && !FrameCaptureBase.isSameSizeSwapped(v.getWidth(), screenSize.getWidth(), v.getHeight(), screenSize.getHeight());

        if (cantCaptureNow) {
            Logger2.debug(TAG, "viewRect is null in updateFrameBitmap() method");
            return false;
        }

        return true;
    }

    /**
     * Writes the destination rect into scratchRect. It starts from insetRect for landscape or
     * contentRect otherwise, then shifts and sizes it by the bounds divided by scale. Example:
     * scale 2, contentRect at origin, bounds (0,340,1080,940) gives (0,170,540,470). Bounds
     * matching the screen size keep the base rect.
     */
    private void applyOrientationRect(Rect viewRect, Orientation orientation) {
        Rect orientationRect = orientation == Orientation.Landscape ? insetRect : contentRect;
        RectUtils.copy(orientationRect, scratchRect);

        if (viewRect != null && !FrameCaptureBase.isSameSizeSwapped(viewRect.width(), screenSize.getWidth(), viewRect.height(), screenSize.getHeight())) {
            scratchRect.left += viewRect.left / scale;
            scratchRect.top += viewRect.top / scale;

            scratchRect.right = scratchRect.left + Math.round(viewRect.width() / scale);
            scratchRect.bottom = scratchRect.top + Math.round(viewRect.height() / scale);
        }
    }

    /**
     * Reused across frames; reset to 0 at the start of captureFrames.
     */
    public final IntHolder frameCounter = new IntHolder();

    private void obtainNextFrame(CaptureMode captureMode) {
        // Video frames wait until the pending pixel copies are done
        if (captureMode == CaptureMode.Video && (!eventSink.isActive() || frameCount2 > 0)) {
            // This return skips the reschedule at the end. The chain continues from drawFrames
            // once the pending copies finish, and it stops while the event sink is inactive.
            return;
        }

        // Clears pooled targets left from any earlier run before they are collected again.
        releaseTargets();

        boolean targetCaptureResult = false;

        try {
            timestampMs = null;
            state.update(Jalvibex2.getInstance());
            prepareBitmap(captureMode);

            if (!state.isReady()) {
                if (pixelBuffer == null) {
                    prepareBitmap(captureMode);
                }

                timestampMs = System.currentTimeMillis();
                return;
            }

            Activity activity = Jalvibex2.getInstance().getActivityTracker().getCurrentActivity();
            if (activity == null) {
                timestampMs = null;
                return;
            }

            List<CaptureTarget> _targets = collectTargets(activity);

            if (!CollectionUtils.isEmpty(_targets)) {
                // lastOrientation holds the previous frame's target count; any change in that
                // count sets mediumThrottle.
                if (lastOrientation != -1 && lastOrientation != _targets.size()) {
                    mediumThrottle.set(true);
                }

                lastOrientation = _targets.size();

                // The timestamp is taken before the copies are requested, and drawFrames writes
                // the frame with it.
                timestampMs = System.currentTimeMillis();

                Orientation capturingOrientation = Orientation.fromContext(Jalvibex2.getInstance().getContext());
                // Identity-based and order-sensitive, so a different set or order of windows
                // nearly always changes it.
                int currentHash = hashTargetViews(_targets);

                boolean settingsChanged = settings != null && capturingOrientation != settings;
                // The canvas is cleared to black for single frames, after a rotation, or when the
                // window set changed, so old pixels do not show where no slot draws.
                if (captureMode == CaptureMode.SingleFrame  || settingsChanged || frameCount != null && frameCount != currentHash) {
                    canvas.drawRGB(0, 0, 0);
                }

                // Scroll listeners are registered again only when the window set changes.
                if (frameCount == null || frameCount != currentHash) {
                    listenForScroll(_targets);
                }

                settings = capturingOrientation;
                frameCount = currentHash;

                if (settingsChanged) {
                    slowThrottle.set(true);
                }

                if (shouldSkipFrame()) {
                    // Skipping clears the timestamp, so the retry is scheduled as for an empty
                    // frame.
                    timestampMs = null;
                } else {
                    targetCaptureResult = captureFrames(_targets, capturingOrientation, captureMode);
                }
            }
        } catch (Exception | OutOfMemoryError firstChanceException) {
            Logger2.error(TAG, "mObtainNextFrameRunnable failed", firstChanceException);
            timestampMs = null;
        }

        // When copies were issued, drawFrames schedules the next run instead, so each run
        // schedules exactly once.
        if (!targetCaptureResult) {
            // No pixel copies are pending: schedule the next attempt here
            HandlerUtils.schedule(captureRunnable, BaseFrameProcessor.computeFrameDuration(timestampMs));
        }
    }

    private void drawFrames() throws IOException, JalvibexException {
        // Scheduling first keeps the capture loop running even if drawing or writing throws below.
        HandlerUtils.schedule(captureRunnable, BaseFrameProcessor.computeFrameDuration(timestampMs));

        DisplayMetrics displayMetrics = Jalvibex2.getInstance().getDisplayMetricsProvider().getDisplayMetrics(Jalvibex2.getInstance().getContext());

        int hasSurfaceViewTargetCount = 0;

        // A cleared timestamp means a copy failed or the frame was dropped, so an empty frame is
        // written instead.
        if (timestampMs == null) {
            saveEmptyFrame();
            return;
        }

        // Slots are drawn in issue order, which is bottom to top, so upper windows paint over
        // lower ones.
        for (int i = 0; i < frameCount2; i++) {
            final FrameCopy frameCopy = frameCopies[i];

            applyOrientationRect(frameCopy.bounds, frameCopy.orientation);

            // Surface view copies that failed with no source or data are painted as a black
            // rectangle at their position.
            if (!frameCopy.hasFrame) {
                paint.setColor(Color.BLACK);
                canvas.drawRect(scratchRect, paint);
            }
            else {
                // When scaling down, the filter clears the antialias, dither and text flags on
                // every later draw; it stays set on the canvas.
                if (Jalvibex2.getInstance().getOptions().getScale() < 1.0) {
                    if (drawFilter == null) {
                        drawFilter = new PaintFlagsDrawFilter(Paint.SUBPIXEL_TEXT_FLAG |
                                Paint.LINEAR_TEXT_FLAG |
                                Paint.DITHER_FLAG |
                                Paint.ANTI_ALIAS_FLAG,
                                0);
                    }

                    canvas.setDrawFilter(drawFilter);
                }

                // Example: bounds bottom 2100 on a 1920-pixel screen at scale 2 gives 90 rows
                // dropped from both the source bottom and the destination bottom.
                if (frameCopy.fromSurfaceView && frameCopy.bounds.bottom > displayMetrics.heightPixels) {
                    // crop the part of the surface view below the screen
                    int cropHeight = Math.round((frameCopy.bounds.bottom - displayMetrics.heightPixels) / scale);
                    sourceRect.top = 0;
                    sourceRect.right = frameCopy.bitmap.getWidth();
                    sourceRect.bottom = frameCopy.bitmap.getHeight() - cropHeight;
                    scratchRect.bottom -= cropHeight;

                    canvas.drawBitmap(frameCopy.bitmap, sourceRect, scratchRect, paint);
                }
                else if (frameCopy.hasOffset() && frameCopy.offset.y > frameCopy.bounds.top) {
                    int cropHeight = Math.round((frameCopy.offset.y - frameCopy.bounds.top) / scale);
                    sourceRect.top = cropHeight;
                    sourceRect.bottom = frameCopy.bitmap.getHeight();
                    sourceRect.right = frameCopy.bitmap.getWidth();

                    scratchRect.top += cropHeight;

                    canvas.drawBitmap(frameCopy.bitmap, sourceRect, scratchRect, paint);
                }
                else {
                    // The bitmap already has the scaled size, so it is drawn unscaled at the
                    // destination corner.
                    canvas.drawBitmap(frameCopy.bitmap, scratchRect.left, scratchRect.top, paint);
                }

                // Counts every slot drawn from a bitmap, surface view or not.
                hasSurfaceViewTargetCount++;
            }
        }

        // If every slot was blank, the frame is written as empty instead of black.
        if (hasSurfaceViewTargetCount == 0) {
            saveEmptyFrame();
            return;
        }
        else if (state.isReady()) {
            ((Buffer) pixelBuffer).rewind();
            frameBitmap.copyPixelsToBuffer(pixelBuffer);
        }

        // false marks a real frame; saveEmptyFrame passes true with the current time.
        frameWriter.writeFrame(pixelBuffer, frameEncoder, state, timestampMs, false);
    }

    private void saveEmptyFrame() throws IOException, JalvibexException {
        frameWriter.writeFrame(pixelBuffer, frameEncoder, state, System.currentTimeMillis(), true);
    }

    public final Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            // Not forced: a busy lock makes captureLocked retry after one frame duration instead
            // of waiting.
            captureLocked(CaptureMode.Video, false);
        }
    };

    /**
     * Any scroll in a captured window makes shouldSkipFrame skip frames.
     */
    public final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            synchronized (fastThrottle) {
                fastThrottle.set(true);
            }
        }
    };

    /**
     * Removing the listener before adding it keeps one registration per view tree when the same
     * windows are seen again.
     */
    private void listenForScroll(List<CaptureTarget> views) {
        for (CaptureTarget target : views) {
            View v = target.getView();
            if (v != null) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }
        }
    }

    /**
     * Returns the windows to draw, bottom to top. It returns null when reflection is unavailable,
     * the lists disagree, or an excluded activity is among the visible windows; collectTargets
     * then tries the activity window fallback.
     */
    private List<CaptureTarget> collectWindowTargets(Activity foregroundActivity) {
        // Once the global field lookup has failed, every later call returns null at once.
        if (dirty) {
            return null;
        }

        final LinkedList<CaptureTarget> viewList = new LinkedList<>();

        try {
            final WindowManager windowManager = (WindowManager) Jalvibex2.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
            Object windowManagerInstance = null;

            try {
                windowManagerInstance = WindowReflection.getGlobalField().get(windowManager);
            }
            catch (NoSuchFieldException e) {
                dirty = true;
            }

            if (windowManagerInstance == null) {
                return null;
            }

            Field viewsField = WindowReflection.getRootsField(windowManagerInstance);
            @SuppressWarnings("unchecked") List<Object> viewRootsNullSafe = (List<Object>) viewsField.get(windowManagerInstance);
            List<?> viewsNullSafe = WindowReflection.getViewList(windowManagerInstance);
            // The two lists are read separately, so a size mismatch means they can't be paired by
            // index and the capture falls back.
            if (viewsNullSafe != null && viewRootsNullSafe != null && viewsNullSafe.size() == viewRootsNullSafe.size()) {
                targetList.clear();

                collectViews(viewsNullSafe, viewRootsNullSafe, foregroundActivity, targetList);

                // Walk from the topmost window down to the first non-floating one
                for (int i = targetList.size() - 1; i >= 0; i--) {
                    CaptureTarget target = targetList.get(i);

                    WindowManager.LayoutParams wp = (WindowManager.LayoutParams) target.view.getLayoutParams();
                    Context context = ViewUtils.getContext(target.view);
                    if (context != null) {
                        // Prepending while walking down keeps viewList ordered bottom to top.
                        viewList.add(0, target);

                        if (wp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                            Activity activity = (Activity)context;

                            if (isExcludedActivity(activity)) {
                                return null;
                            }

                            // A non-floating activity window covers everything below it, so lower
                            // windows are not collected.
                            if (isNotFloating(getActivityThemeInfo(activity))) {
                                break;
                            }
                        }
                        else if (wp.type == WindowManager.LayoutParams.TYPE_APPLICATION &&
                                context instanceof ContextThemeWrapper &&
                                isNotFloating(getThemeInfo(((ContextThemeWrapper) context).getTheme()))) {
                            // A non-floating dialog window covers the windows below it in the same
                            // way.
                            break;
                        }
                    }
                }

                // The selected targets now live in viewList; the scratch list is cleared for the
                // next call.
                targetList.clear();
            }
            else {
                return null;
            }
        }
        catch (Exception e) {
            // After a failure, the windows collected so far are still returned.
            Logger2.error(TAG, "getViewsToDrawFromWindowManager failed", e);
        }

        return viewList;
    }

    /**
     * Orders the collected windows by activity time, then moves the foreground activity's window
     * and dialogs so overlays and dialogs are drawn on top.
     */
    private void collectViews(List<?> viewsNullSafe, List<?> viewRootsNullSafe, Activity foregroundActivity, ArrayList<CaptureTarget> viewList) {
        if (viewsNullSafe.size() == 0) {
            return;
        }

        collectFromWindowManager(viewsNullSafe, viewRootsNullSafe, viewList);

        sortActivityWindowLast(viewList, foregroundActivity);
        sortDialogsAboveActivities(viewList);
    }

    private static int hashTargetViews(List<CaptureTarget> targets) {
        int hash = 1;
        for (CaptureTarget target : targets) {
            // A null view hashes as 0, so a window whose decor view is gone still contributes to
            // the hash.
            hash = 31 * hash + System.identityHashCode(target.getView());
        }
        return hash;
    }

    private CaptureTarget obtainTarget() {
        // The pool grows only when a capture needs more targets than any earlier one.
        while (targetPool.size() <= poolIndex) {
            targetPool.add(new CaptureTarget());
        }

        CaptureTarget result = targetPool.get(poolIndex);
        poolIndex++;

        return result;
    }

    /**
     * Treats the window as covering what is below it unless its theme marks it as floating.
     */
    public static boolean isNotFloating(ActivityThemeInfo themeInfo) {
        return !themeInfo.IsWindowFloating;
    }
}
