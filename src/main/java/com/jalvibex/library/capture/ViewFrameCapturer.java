/*
 * Captures frames of the app's screen by drawing window root views into a shared bitmap canvas,
 * both for a video loop and for single snapshots. start() schedules videoFrameRunnable, which
 * takes the capture lock without waiting and runs performCapture. performCapture then posts
 * obtainNextFrameRunnable to the shared handler, which hands the pixels to frameSource and
 * schedules the next frame. performCapture finds window views through WindowManager reflection,
 * falling back to the activity decor view, and orders them bottom to top before drawing. When
 * animations, throttles or drawing problems make a frame unusable, it leaves timestampMs null so
 * the previous buffer is sent again. Before API 28 it also pauses ripple drawables by reflection
 * around each draw and draws CoordinatorLayout children and their ancestors' siblings separately.
 */
package com.jalvibex.library.capture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.Orientation;
import com.jalvibex.library.state.PlaneStride;
import com.jalvibex.library.state.RecordingState;
import com.jalvibex.library.data.ActivityThemeInfo;
import com.jalvibex.library.events.touch.TouchOverlay;
import com.jalvibex.library.events.touch.WindowReflection;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.CoordinatorLayoutUtils;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.ObjectUtils;
import com.jalvibex.library.util.RectUtils;
import com.jalvibex.library.util.ReflectUtils2;
import com.jalvibex.library.util.Scheduler;
import com.jalvibex.library.util.gui.AnimatorUtils;
import com.jalvibex.library.util.gui.ViewUtils;
import com.jalvibex.library.view.ExpiringFlag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class ViewFrameCapturer extends FrameCaptureBase {
    public static final String TAG = "l";
    /**
     * Set from the touch overlay's state through animationStateListener and read in isBusy, so
     * touch activity can hold back drawing for a period of 250.
     */
    public final ExpiringFlag debouncer = new ExpiringFlag(250, ExpiringFlag.Mode.OnFalse);

    /**
     * Snapshot of four reflected RippleDrawable fields. save() records them and then clears them,
     * so the next draw renders the drawable without ripple or background highlight; restore()
     * writes the recorded values back. Each instance must be restored onto the same drawable it
     * was saved from, which the index pairing of rippleDrawables and rippleStates provides.
     */
    public static class RippleState {
        /**
         * Holds the value read through getRippleActiveField, despite its name.
         */
        public boolean focused;
        /**
         * Holds the value read through getBackgroundActiveField.
         */
        public boolean pressed;
        public Object mask;
        public Object background;

        private RippleState() {
        }

        /**
         * Each field is read before it is overwritten, so a failure partway leaves the
         * already-cleared fields recorded and restorable.
         */
        public void save(RippleDrawable drawable) throws NoSuchFieldException, IllegalAccessException {
            this.focused = ReflectionAccessor.getRippleActiveField().getBoolean(drawable);
            ReflectionAccessor.getRippleActiveField().setBoolean(drawable, false);

            this.pressed = ReflectionAccessor.getBackgroundActiveField().getBoolean(drawable);
            ReflectionAccessor.getBackgroundActiveField().setBoolean(drawable, false);

            this.mask = ReflectionAccessor.getRippleField().get(drawable);
            ReflectionAccessor.getRippleField().set(drawable, null);

            this.background = ReflectionAccessor.getRippleBackgroundField().get(drawable);
            ReflectionAccessor.getRippleBackgroundField().set(drawable, null);
        }

        public void restore(RippleDrawable drawable) throws NoSuchFieldException, IllegalAccessException {
            ReflectionAccessor.getRippleActiveField().setBoolean(drawable, this.focused);
            ReflectionAccessor.getBackgroundActiveField().setBoolean(drawable, this.pressed);
            ReflectionAccessor.getRippleField().set(drawable, this.mask);
            ReflectionAccessor.getRippleBackgroundField().set(drawable, this.background);
        }
    }

    /**
     * Drawables paused during the current draw; entry i pairs with rippleStates entry i. Cleared
     * by restoreRippleState after each view is drawn.
     */
    public final ArrayList<RippleDrawable> rippleDrawables = new ArrayList<>();
    /**
     * Pool of RippleState objects reused by index across frames and grown by getRippleState; it is
     * never shrunk, unlike rippleDrawables.
     */
    public final ArrayList<RippleState> rippleStates = new ArrayList<>();
    /**
     * Views whose ripple drawables had exiting ripples; they are invalidated after restore so the
     * ripple animation is redrawn.
     */
    public final ArrayList<View> animatedViews = new ArrayList<>();
    /**
     * Set during the animation scan when a ripple is active while the medium throttle is on;
     * drawViews then drops the frame.
     */
    public boolean retryRequested;
    /**
     * Once true, ripple scanning and restoring stop for this instance; nothing in this class
     * resets it.
     */
    public boolean drawFailed;

    /**
     * Marks the reflective lookup in hasActiveAnimations as attempted, whether or not it
     * succeeded, so it runs at most once.
     */
    public boolean animationHandlerReady;
    /**
     * Live list of the platform AnimationHandler's callbacks, read on each capture; null when the
     * lookup failed or a later scan threw.
     */
    public List<?> animationCallbacks;

    /**
     * Keyed weakly by root view so a root that is no longer referenced does not keep its collected
     * children alive; filled by collectParentChildren and emptied by drawViewTree.
     */
    public final WeakHashMap<View, List<View>> childViewsByParent = new WeakHashMap<>();
    /**
     * Scratch list used only inside findViewsFromWindowManager; cleared before and after use.
     */
    public final ArrayList<View> windowViews = new ArrayList<>();
    public final Rect tmpRect = new Rect();
    /**
     * Set after the first reflective failure in addCoordinatorDependents, which then falls back to
     * plain sibling collection for good.
     */
    public boolean coordinatorFailed = false;

    public ViewFrameCapturer(FrameWriter frameWriter, Handler mSharedHandler, CaptureCallback callback) {
        super(frameWriter, mSharedHandler, callback);
    }

    /**
     * Written by start() and by drawViewInRect, possibly from different threads, hence volatile.
     */
    public volatile boolean recording;

    public final Runnable videoFrameRunnable = new Runnable() {

        @Override
        public void run() {
            // Non-blocking capture: if the lock is busy, captureFrame reschedules this runnable
            // instead of waiting.
            captureFrame(CaptureMode.Video, false);
        }
    };

    /**
     * Second half of each video frame, posted by performCapture. Holding the capture lock keeps
     * the bitmap from being redrawn while its pixels are copied.
     */
    public final Runnable obtainNextFrameRunnable = new Runnable() {
        @Override
        public void run() {
            Jalvibex2.getInstance().getCaptureLock().lock();

            try {
                // Schedules the next frame first, so the loop continues even if addFrame below
                // throws.
                if (eventSink.isReady()) {
                    // The delay is derived from timestampMs, which is null when no new frame was
                    // drawn.
                    Scheduler.schedule(videoFrameRunnable, BaseFrameProcessor.computeFrameDuration(timestampMs));
                    if (timestampMs == null) {
                        // no new frame was drawn, write the buffer again with the current time
                        frameSource.addFrame(pixelBuffer, frameEncoder, state, System.currentTimeMillis(), true);
                    } else {
                        // When the recording state is not ready, the buffer is not refreshed but
                        // the frame is still passed on with the new timestamp.
                        if (state.isReady()) {
                            // Rewinding first makes copyPixelsToBuffer write from position zero
                            // instead of appending after the previous copy.
                            pixelBuffer.rewind();
                            bitmap.copyPixelsToBuffer(pixelBuffer);
                        }

                        frameSource.addFrame(pixelBuffer, frameEncoder, state, timestampMs, false);
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                Logger2.error(TAG, "mObtainNextFrameRunnable failed", e);
            } finally {
                Jalvibex2.getInstance().getCaptureLock().unlock();
            }
        }
    };

    /**
     * True while the fast throttle, slow throttle or touch debouncer is active. The fast throttle
     * and debouncer are read under their own monitors because the scroll and touch listeners
     * update them under those same monitors.
     */
    private boolean isBusy() {
        boolean mFastActive;
        boolean mDebounceActive;


        synchronized (fastThrottle) {
            mFastActive = fastThrottle.isActive();
        }

        synchronized (debouncer) {
            mDebounceActive = debouncer.isActive();
        }

        return mFastActive || slowThrottle.isActive() || mDebounceActive;
    }

    /**
     * Writes back every saved ripple state, then invalidates views with exiting ripples. Returns
     * false if reflection fails. The lists are cleared in finally in either case, so the next
     * frame starts with no pending drawables. On API 28 and later nothing is paused, so this
     * returns true at once.
     */
    private boolean restoreRippleState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        }

        boolean result = true;

        try {
            // Restore ripple animations.
            for (int i = 0; i < this.rippleDrawables.size(); i++) {
                // rippleDrawables and rippleStates share indices; getRippleState guarantees a
                // state exists for every recorded drawable.
                final RippleDrawable ripple = this.rippleDrawables.get(i);
                final RippleState state = this.rippleStates.get(i);

                state.restore(ripple);
            }

            // Invalidate views that had exiting ripples.
            for (int i = 0; i < this.animatedViews.size(); i++) {
                final View animated = this.animatedViews.get(i);
                animated.invalidate();
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to restore views state", e);

            result = false;
        } finally {
            // rippleStates is not cleared here, because its entries are pooled and overwritten by
            // save on the next frame.
            this.rippleDrawables.clear();
            this.animatedViews.clear();
        }

        return result;
    }

    /**
     * Any scroll in a registered view tree restarts the fast throttle, so frames are skipped while
     * content scrolls.
     */
    public final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            synchronized (fastThrottle) {
                fastThrottle.refresh(true);
            }
        }
    };

    public final TouchOverlay.TouchStateListener animationStateListener = new TouchOverlay.TouchStateListener() {
        @Override
        public void onTouchStateChanged(boolean isActive) {
            synchronized (debouncer) {
                debouncer.setValue(isActive);
            }
        }
    };

    /**
     * Returns true when a running, finite animator is found, so performCapture skips the frame.
     * Only ValueAnimators with a repeat count other than -1, a play time below their total
     * duration, and at least one listener count, unless the first listener's class name matches
     * the excluded library class. An AnimatorSet counts when hasRepeatingAnimations accepts it.
     * API 28 and later return false without checking.
     */
    private boolean hasActiveAnimations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }

        if (!animationHandlerReady) {
            try {
                // The platform AnimationHandler and its mAnimationCallbacks field are reached by
                // reflection, because neither is public API.
                final Class<?> handler = Class.forName("android.animation.AnimationHandler");
                final Object handlerInstance = handler.getMethod("getInstance").invoke(handler);
                final Field animationsListField = ReflectUtils2.findField(handler, "mAnimationCallbacks");
                animationsListField.setAccessible(true);
                final Object callbacks = animationsListField.get(handlerInstance);

                // Keeps the list object itself, so later calls see animators added after this
                // lookup.
                if (callbacks instanceof List) {
                    this.animationCallbacks = (List<?>) callbacks;
                }
            } catch (Exception e) {
                Logger2.error(TAG, "Failed to initialize AnimationHandler.", e);
            }
            // Set even after a failure, so a missing field is not looked up again on every frame.
            animationHandlerReady = true;
        }

        if (this.animationCallbacks != null) {
            try {
                for (Object object : this.animationCallbacks) {
                    if (object instanceof ValueAnimator) {
                        final ValueAnimator animator = (ValueAnimator) object;

                        if (animator.getRepeatCount() != -1
                                && animator.getCurrentPlayTime() < AnimatorUtils.getTotalDuration(animator)
                                && animator.getListeners() != null
                                && animator.getListeners().size() > 0
                                && !animator.getListeners().get(0).getClass().getName().contains("com.mikhaellopez.circularprogressbar.CircularProgressBar")) {
                            return true;
                        }
                    } else if (object instanceof AnimatorSet) {
                        if (hasRepeatingAnimations((AnimatorSet) object)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // Iterating the live list can throw if animators change it concurrently; dropping
                // the reference disables this check for the rest of the instance's life.
                Logger2.error(TAG, "Failed to invoke getAnimationCountMethod()", e);
                this.animationCallbacks = null;
            }
        }

        return false;
    }

    /**
     * Despite its name, returns true as soon as any nested ValueAnimator has a repeat count other
     * than ValueAnimator.INFINITE, searching child sets recursively. For example, a set holding
     * one infinite animator and one with repeat count 0 gives true; a set with only infinite
     * animators, or an empty set, gives false.
     */
    public static boolean hasRepeatingAnimations(AnimatorSet set) {
        if (set == null) {
            return false;
        }

        boolean hasAnimations = false;

        final ArrayList<Animator> animators = set.getChildAnimations();

        for (int i = 0; i < animators.size(); i++) {
            final Animator animator = animators.get(i);

            if (animator instanceof AnimatorSet) {
                hasAnimations |= hasRepeatingAnimations((AnimatorSet) animator);
            } else if (animator instanceof ValueAnimator) {
                final ValueAnimator value = (ValueAnimator) animator;
                hasAnimations |= value.getRepeatCount() != ValueAnimator.INFINITE;
            }

            // hasAnimations can only become true, so the first match ends the search.
            if (hasAnimations) {
                break;
            }
        }

        return hasAnimations;
    }

    @Override
    public RecordingState getFrameInfo() {
        return state;
    }

    @Override
    public ByteBuffer getFrameBuffer() {
        return this.pixelBuffer;
    }

    @Override
    public PlaneStride getFrameHeader() {
        return this.frameEncoder;
    }

    /**
     * Blocking snapshot used outside the video loop; returns false on API levels above O_MR1
     * without capturing. It returns true whenever performCapture set timestampMs, which includes
     * the case where the recording state was not ready and no pixels were copied.
     */
    public boolean captureSingleFrame() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return false;
        }

        updateScale(CaptureMode.SingleFrame);
        // immediate is true, so this waits for the capture lock rather than giving up.
        captureFrame(CaptureMode.SingleFrame, true);

        if (timestampMs == null) {
            return false;
        }

        if (state.isReady()) {
            pixelBuffer.rewind();
            bitmap.copyPixelsToBuffer(pixelBuffer);
        }

        return true;
    }

    /**
     * Prefers the WindowManager list, which includes dialogs and other windows, and falls back to
     * the current activity's decor view alone; returns null when neither is usable.
     */
    private List<View> findViewsToDraw(Activity activity) {
        List<View> mViews = findViewsFromWindowManager(activity);

        if (CollectionUtils.isEmpty(mViews)) {
            View decorView = getActivityDecorView(activity);

            if (decorView != null) {
                mViews = Collections.singletonList(decorView);
            } else {
                mViews = null;
            }
        }

        return mViews;
    }

    /**
     * Returns window root views in bottom-to-top drawing order, cut off below the topmost opaque
     * activity or dialog window. Returns null when reflection is unavailable, when an excluded
     * activity's window is reached, or when dirty is set. On an exception the views gathered so
     * far are returned.
     */
    private List<View> findViewsFromWindowManager(Activity activity) {
        if (dirty) {
            return null;
        }

        LinkedList<View> result = new LinkedList<>();

        try {
            // The window list is read from the application context's WindowManager, so windows of
            // every activity are included and later filtered.
            WindowManager windowManager = (WindowManager) Jalvibex2.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Object global = null;

            try {
                global = WindowReflection.getGlobalField().get(windowManager);
            } catch (NoSuchFieldException e) {
                // A missing field is permanent, so dirty stops later calls from retrying this path
                // and from the other reflective drawing paths.
                dirty = true;
            }

            if (global == null) {
                return null;
            }

            final List<?> views = WindowReflection.getViewList(global);

            if (views == null) {
                return null;
            }

            this.windowViews.clear();
            // windowViews ends up ordered bottom to top: activity windows by tracked time, with
            // dialogs moved above their activities.
            collectViews(views, activity, this.windowViews);

            boolean stopProcessing = false;

            // Walks from the topmost window down and prepends each one, so result stays bottom to
            // top. Example: windows [B, A, D], where A is an opaque activity and D a translucent
            // dialog, give [D], then [A, D], and the walk stops at A, so B, hidden behind A, is
            // not drawn.
            for (int i = this.windowViews.size() - 1; i >= 0; i--) {
                final View v = this.windowViews.get(i);
                final Context ctx = ViewUtils.getContext(v);

                if (ctx == null) {
                    continue;
                }

                result.add(0, v);

                // collectWindowViews kept only views whose layout params are
                // WindowManager.LayoutParams, so this cast holds.
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) v.getLayoutParams();

                if (wlp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    // A base application window belongs to an Activity because collectWindowViews
                    // filtered out other contexts.
                    if (isExcludedActivity((Activity) ctx)) {
                        return null;
                    }

                    // Opacity is judged by the activity's theme for activity windows and by the
                    // context theme for dialog windows; other window types never stop the walk.
                    stopProcessing = isOpaqueWindow(v, getThemeInfo(((Activity) ctx)));
                } else if (wlp.type == WindowManager.LayoutParams.TYPE_APPLICATION && ctx instanceof ContextThemeWrapper) {
                    stopProcessing = isOpaqueWindow(v, getThemeInfo(((ContextThemeWrapper) ctx).getTheme()));
                }

                if (stopProcessing) {
                    break;
                }
            }

            this.windowViews.clear();
        } catch (Exception e) {
            Logger2.error(TAG, "getViewsToDrawFromWindowManager failed", e);
        }

        return result;
    }

    /**
     * A window counts as opaque unless its theme is floating, or its theme is translucent and the
     * view has no solid background. For example, a translucent theme with a solid background is
     * opaque, while a floating theme never is.
     */
    public static boolean isOpaqueWindow(View v, ActivityThemeInfo themeInfo) {
        boolean opaqueBackground = ViewUtils.hasSolidBackground(v, false);

        return !(themeInfo.IsWindowTranslucent && !opaqueBackground) && !themeInfo.IsWindowFloating;
    }

    /**
     * Draws only the view's children and its non-empty overlay, skipping its own background, when
     * a flag bit in the reflected private flags is set; returns true only in that case. A false
     * return tells drawViewInRect to fall back to View.draw. An unrecoverable reflection error
     * sets dirty, which disables this path for good.
     */
    private boolean drawViewWithoutBackground(View mRootView) {
        if (dirty) {
            return false;
        }

        try {
            // privateFlags is a local copy, so the masking below does not change the view.
            int privateFlags = (Integer) ReflectionAccessor.getPrivateFlagsField().get(mRootView);
            int mask = ~0x00200000 & ~0x00400000;
            privateFlags &= mask;

            if ((privateFlags & 0x00000080) == 0x00000080) {
                // dispatchDraw draws the child views only, which is why the overlay is drawn
                // separately afterwards.
                ReflectionAccessor.getDispatchDrawMethod().invoke(mRootView, canvas);

                // Draw the view overlay as well.
                Method isEmptyMethod = ReflectionAccessor.getOverlayIsEmptyMethod();

                if (mRootView.getOverlay() != null && !(Boolean) isEmptyMethod.invoke(mRootView.getOverlay())) {
                    ((View) ReflectionAccessor.getOverlayViewMethod().invoke(mRootView.getOverlay())).draw(canvas);
                }

                return true;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to draw view without background.", e);

            if (ReflectUtils2.isUnrecoverable(e)) {
                dirty = true;
            }
        }

        return false;
    }

    /**
     * Clearing settings and frameCount makes the next capture treat orientation and window set as
     * new, so the canvas is cleared and scroll listeners are registered again.
     */
    @Override
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        settings = null;
        frameCount = null;
    }

    /**
     * Starts the video loop: sets recording so the first full draw also draws the background,
     * sizes the bitmap for video, and schedules the first frame 50 ms out. The touch listener
     * routes touch state into the debouncer.
     */
    public void start() {
        recording = true;
        updateScale(CaptureMode.Video);
        Scheduler.schedule(videoFrameRunnable, 50);

        TouchOverlay overlay = Jalvibex2.getInstance().getTouchOverlay();

        if (overlay != null) {
            overlay.setListener(this.animationStateListener);
        }
    }

    /**
     * Runs under the capture lock. It draws one frame into the canvas and sets timestampMs to the
     * capture time, or leaves it null to signal that the previous buffer should be repeated. In
     * video mode the finally block posts obtainNextFrameRunnable, even after an error, so the loop
     * keeps running.
     */
    private void performCapture(CaptureMode mode) {
        final boolean videoMode = mode == CaptureMode.Video;

        // skip video frames until the event sink is ready
        if (!eventSink.isReady() && videoMode) {
            // This return happens before the try block, so obtainNextFrameRunnable is not posted;
            // the reschedule alone keeps the loop going.
            Scheduler.schedule(videoFrameRunnable, BaseFrameProcessor.computeFrameDuration(null));
            return;
        }

        try {
            // Reset first so any early return below reads as no new frame unless it sets a
            // timestamp itself.
            timestampMs = null;

            state.update(Jalvibex2.getInstance());

            prepareBitmap(mode);

            // When the recording state is not ready, a timestamp is still set so the frame sink
            // keeps receiving frames without new pixels.
            if (!state.isReady()) {
                // prepare again if the bitmap is missing
                if (bitmap == null) {
                    prepareBitmap(mode);
                }

                // Setting a timestamp here, rather than leaving it null, sends the buffer with
                // this time instead of repeating it under the repeat flag.
                timestampMs = System.currentTimeMillis();
                return;
            }

            // skip this frame while animations are running
            if (hasActiveAnimations()) {
                timestampMs = null;
                return;
            }

            final Activity activity = Jalvibex2.getInstance().getActivityTracker().getCurrentActivity();

            if (activity == null) {
                timestampMs = null;
                return;
            }

            // An empty result leaves timestampMs null, so the previous buffer is repeated.
            final List<View> views = findViewsToDraw(activity);

            if (CollectionUtils.isEmpty(views)) {
                // there are no views to draw
                return;
            }

            // lastOrientation holds the previous window count here; -1 means no frame yet. A
            // change in count, such as a dialog opening, starts the medium throttle.
            if (lastOrientation != -1 && lastOrientation != views.size()) {
                // the window count changed
                mediumThrottle.refresh(true);
            }

            lastOrientation = views.size();

            // we are ready to capture a frame
            timestampMs = System.currentTimeMillis();

            final Orientation orientation = Orientation.fromContext(Jalvibex2.getInstance().getApplicationContext());

            // The list hash changes when the set or order of windows changes and is stored in
            // frameCount to detect that on the next frame.
            final int viewsHash = views.hashCode();
            // settings holds the orientation of the previous frame; null after release() or before
            // the first frame, which does not count as a change.
            final boolean needUpdate = settings != null && orientation != settings;

            // Clear screen
            if (mode == CaptureMode.SingleFrame || needUpdate || frameCount != null && frameCount != viewsHash) {
                // Black fill removes leftovers from windows that are gone or from the other
                // orientation, because later draws cover only each view's rect.
                canvas.drawRGB(0, 0, 0);
            }

            // register scroll listeners
            if (frameCount == null || frameCount != viewsHash) {
                // Only new window sets need listeners; re-registering every frame would be
                // redundant.
                registerScrollListeners(views);
            }

            settings = orientation;
            frameCount = viewsHash;

            if (needUpdate) {
                // An orientation change starts the slow throttle, so frames are held back while
                // the layout settles.
                slowThrottle.refresh(true);
            }

            // skip drawing while any throttle is active
            if (isBusy()) {
                timestampMs = null;
            } else {
                drawViews(views, orientation);
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger2.error(TAG, "mObtainNextFrameRunnable failed", e);
            timestampMs = null;
        } finally {
            if (videoMode) {
                // Posted to the shared handler instead of run inline, so it runs after this method
                // releases the capture lock and then reacquires it.
                mSharedHandler.post(obtainNextFrameRunnable);
            }
        }
    }

    private void registerScrollListeners(List<View> views) {
        for (View view : views) {
            // Avoid registering the listener twice
            view.getViewTreeObserver().removeOnScrollChangedListener(this.scrollChangedListener);
            // Removing first keeps at most one registration per observer when the same view
            // appears in a later window set.
            view.getViewTreeObserver().addOnScrollChangedListener(this.scrollChangedListener);
        }
    }

    /**
     * Order matters: views are first sorted by activity time, then the current activity's window
     * is swapped with the topmost overlay, then dialogs are placed above their own activities.
     */
    private void collectViews(List<?> views, Activity activity, ArrayList<View> result) {
        if (views.size() == 0) {
            return;
        }

        collectWindowViews(views, result);
        reorderActivityViews(result, activity);
        reorderDialogViews(result);
    }

    /**
     * Returns the index of the first base application window whose context is the given activity,
     * or -1.
     */
    public static int indexOfActivityWindow(ArrayList<View> views, Activity activity) {
        for (int i = 0; i < views.size(); ++i) {
            View view = views.get(i);
            WindowManager.LayoutParams windowParams =
                    (WindowManager.LayoutParams) view.getLayoutParams();

            if (windowParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                Activity ctx = (Activity) ViewUtils.getContext(view);

                if (ctx == activity) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Moves the given activity's window to the position of the topmost overlay window found above
     * it, and the overlay to the activity's old position. Example: [A, X, O, Y] with activity A
     * and overlay O becomes [O, X, A, Y]. Nothing moves when the activity is missing, already
     * last, or has no overlay above it.
     */
    public static void reorderActivityViews(ArrayList<View> result, Activity activity) {
        int activityViewIndex = indexOfActivityWindow(result, activity);

        if (activityViewIndex < 0 || activityViewIndex >= result.size() - 1) {
            return;
        }

        // Zero can only be matched when the activity itself is at index zero and is an overlay,
        // which the check below treats as nothing to swap.
        int topOverlayIndex = 0;

        // Find a topmost overlay window above the activity views.
        for (int i = result.size() - 1; i >= activityViewIndex; i--) {
            if (isOverlayWindow(result.get(i))) {
                topOverlayIndex = i;
                break;
            }
        }

        // Nothing to swap if no overlay window lies above the activity window.
        if (topOverlayIndex <= activityViewIndex) {
            return;
        }

        // Swap the activity window with the topmost overlay window.
        View activityView = result.get(activityViewIndex);
        result.set(activityViewIndex, result.get(topOverlayIndex));
        result.set(topOverlayIndex, activityView);
    }

    /**
     * Swaps each dialog with its owning activity's window when the activity comes later, so the
     * dialog is drawn over it. Example: [D, A] with D owned by A becomes [A, D]. After the swap
     * index i holds the activity window, which is not a dialog, so the loop just moves on.
     */
    public static void reorderDialogViews(ArrayList<View> result) {
        for (int i = 0; i < result.size(); ++i) {
            View v = result.get(i);
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) v.getLayoutParams();
            // TYPE_APPLICATION windows are treated as dialogs here and in
            // findViewsFromWindowManager.
            boolean isDialogWindow = layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION;

            if (isDialogWindow && v.getContext() instanceof ContextThemeWrapper) {
                ContextThemeWrapper ctx = (ContextThemeWrapper) v.getContext();

                if (ctx.getBaseContext() instanceof Activity) {
                    int activityIndex = indexOfActivityWindow(result, (Activity) ctx.getBaseContext());

                    if (activityIndex > i) {
                        result.set(i, result.get(activityIndex));
                        result.set(activityIndex, v);
                    }
                }
            }
        }
    }

    /**
     * Returns the decor view only for a usable, non-excluded activity whose decor view is
     * attached; otherwise null.
     */
    public static View getActivityDecorView(Activity activity) {
        if (!ViewUtils.canBeUsed(activity) || activity.getWindow() == null) {
            return null;
        }

        if (isExcludedActivity(activity)) {
            return null;
        }

        View decorView = activity.getWindow().getDecorView();

        if (decorView == null || !ViewUtils.isAttachedToWindowSafe(decorView)) {
            return null;
        }

        // The drawing cache is turned off so the view is drawn directly rather than from a cached
        // bitmap.
        if (decorView.isDrawingCacheEnabled()) {
            decorView.setDrawingCacheEnabled(false);
        }

        return decorView;
    }

    /**
     * Sets scratchRect to where the view goes in the bitmap: the inset rect in landscape or the
     * content rect otherwise, shifted and resized by the view's window rect divided by scale.
     * Example: scale 2, content rect origin 0,0 and rect 100,200 sized 300x400 give left 50, top
     * 100, right 200, bottom 300. Returns false when there is no rect and isSameSizeSwapped
     * rejects the view's size against the screen size.
     */
    private boolean updateFrameBitmap2(View v, Rect rect, Orientation orientation) {
        if (orientation == Orientation.Landscape) {
            RectUtils.copy(insetRect, scratchRect);
        } else {
            RectUtils.copy(contentRect, scratchRect);
        }

        if (rect == null && !isSameSizeSwapped(v.getWidth(), screenSize.getWidth(), v.getHeight(), screenSize.getHeight())) {
            Logger2.warn(TAG, "viewRect is null in updateFrameBitmap() method");
            return false;
        }

        // offset by the view rect unless it matches the screen size
        if (rect != null && !isSameSizeSwapped(rect.width(), screenSize.getWidth(), rect.height(), screenSize.getHeight())) {
            // Compound assignment to int truncates: a left of 101 with scale 2 adds 50, not 50.5.
            scratchRect.left += (float) rect.left / scale;
            scratchRect.top += (float) rect.top / scale;
            // Width and height are rounded separately from the truncated offsets, so right and
            // bottom can differ by one pixel from scaling the edges directly.
            scratchRect.right = scratchRect.left + Math.round(((float) rect.width()) / scale);
            scratchRect.bottom = scratchRect.top + Math.round(((float) rect.height()) / scale);
        }

        return true;
    }

    /**
     * Fills result, with frameTimes kept in parallel, from the raw window list. Activity windows
     * are inserted by the time the activity tracker reports for them; other windows are appended
     * with time 0. Activity windows with no reported time, or without an Activity context, are
     * dropped.
     */
    private void collectWindowViews(List<?> views, ArrayList<View> result) {
        frameTimes.clear();
        pendingEvents.clear();

        // pendingEvents is filled here and then searched by each activity's instance key.
        Jalvibex2.getInstance().getActivityTracker().collectActivityTimes(pendingEvents);

        for (int i = 0; i < views.size(); ++i) {
            View v = (View) views.get(i);

            if (v == null
                    || !(v.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }

            WindowManager.LayoutParams windowParams =
                    (WindowManager.LayoutParams) v.getLayoutParams();

            if (windowParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                Context ctx = ViewUtils.getContext(v);

                if (ctx == null || !(ctx instanceof Activity)) {
                    continue;
                }

                String title = ObjectUtils.getInstanceKey((Activity) ctx);
                Long frameTime = findTimestamp(pendingEvents, title);

                if (frameTime == null) {
                    continue;
                }

                // Example: result [dialog] with time 0, then an activity with time 5 is inserted
                // at index 1, after the dialog.
                insertViewSorted(result, frameTimes, v, frameTime);
            } else {
                result.add(v);
                // Keeps frameTimes index-aligned with result, which insertViewSorted depends on.
                frameTimes.add(0L);
            }
        }
    }

    /**
     * Inserts v before the first entry whose time is not less than mFrameTime, keeping both lists
     * aligned. Example: times [3, 7] with 5 give [3, 5, 7]; with 7 the new view goes before the
     * existing 7.
     */
    public static void insertViewSorted(ArrayList<View> result, ArrayList<Long> frameTimes, View v, Long mFrameTime) {
        int insertionIndex = 0;

        while (insertionIndex < result.size() && frameTimes.get(insertionIndex) < mFrameTime) {
            insertionIndex++;
        }

        result.add(insertionIndex, v);
        frameTimes.add(insertionIndex, mFrameTime);
    }

    /**
     * Draws each view in order onto the shared canvas. The frame is dropped by clearing
     * timestampMs when a ripple is active under the medium throttle, when the orientation changes
     * mid-draw, or when the last view fails to draw. Ripples paused by the scan are restored after
     * each view's draw.
     */
    private void drawViews(List<View> views, Orientation orientation) {
        this.retryRequested = false;
        // Read once so every view in the frame sees the same throttle state.
        final boolean mediumActive = mediumThrottle.isActive();

        // Draw all views onto the canvas
        for (int i = 0; i < views.size(); i++) {
            // The scan pauses active ripples on this view's tree; a failed scan disables scanning
            // from now on.
            if (!this.drawFailed) {
                this.drawFailed = !scanAnimatedViews(views.get(i), mediumActive);
            }

            if (this.retryRequested) {
                timestampMs = null;
                break;
            }

            Orientation realOrientation = Orientation.fromContext(Jalvibex2.getInstance().getApplicationContext());

            // Checked per view so a rotation during the loop never mixes orientations in one
            // frame.
            if (realOrientation != orientation) {
                timestampMs = null;

                // Restore ripple drawables state.
                if (!this.drawFailed) {
                    this.drawFailed = !restoreRippleState();
                }

                break;
            }

            View view = views.get(i);

            // Pre-API-28 only: fills childViewsByParent for this root when it contains a
            // CoordinatorLayout, which makes drawViewTree draw those views separately.
            scanViewHierarchy(view, view);

            // Before API 28 the window frame of the decor view is used; from API 28 the view's
            // bounds.
            Rect rect = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                    ? ViewUtils.getDecorViewWinFrame(view) : getViewBounds(view);

            // Failures of earlier views are tolerated; only the last, topmost view decides.
            if (!drawViewTree(view, rect, orientation)) {
                // Drop the frame if the last view could not be drawn.
                if (i == views.size() - 1) {
                    timestampMs = null;
                }
            }

            if (!this.drawFailed) {
                this.drawFailed = !restoreRippleState();
            }
        }
    }

    /**
     * Depth-first search for the first CoordinatorLayout under root; once found, its children and
     * the siblings of its ancestors are collected for root and true ends the search. Returns false
     * on API 28 and later, or when CoordinatorLayout support is unavailable.
     */
    private boolean scanViewHierarchy(View root, View current) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }

        if (!CoordinatorLayoutUtils.isAvailable) {
            return false;
        }

        if (current == null) {
            return false;
        }

        boolean hasTransparentViews = false;

        if (current instanceof ViewGroup && CoordinatorLayoutUtils.isCoordinatorLayout(current)) {
            collectParentChildren(root, (ViewGroup) current);
            hasTransparentViews = true;
        } else if (current instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) current;

            for (int i = 0; i < group.getChildCount(); i++) {
                final View child = group.getChildAt(i);

                // Each child's result replaces the previous one, which is fine because a true
                // result breaks out at once.
                hasTransparentViews = scanViewHierarchy(root, child);

                if (hasTransparentViews) {
                    break;
                }
            }
        }

        return hasTransparentViews;
    }

    /**
     * Collects the children of the given parent and the siblings of all its ancestors.
     *
     * @param root   View to draw (via {@link View#draw(android.graphics.Canvas)}) with all children.
     * @param parent First parent of the view tree to check.
     */
    private void collectParentChildren(View root, ViewGroup parent) {
        // Example: root R holds a CoordinatorLayout C with children c1 and c2, plus sibling S.
        // When c1 has a behavior flag, the list becomes [c1, c2, S]. When no child has one, the
        // list stays empty and R is drawn normally.
        List<View> children = this.childViewsByParent.get(root);
        boolean hasTransparentViews = false;

        // The list per root is reused across frames and cleared rather than reallocated.
        if (children == null) {
            children = new ArrayList<>();
            this.childViewsByParent.put(root, children);
        } else {
            children.clear();
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);

            children.add(child);

            final ViewGroup.LayoutParams params = child.getLayoutParams();

            if (CoordinatorLayoutUtils.isCoordinatorLayoutParams(params)) {
                // Zero is the default passed when the flags cannot be read, so unreadable params
                // do not trigger collection.
                final int behavior = CoordinatorLayoutUtils.getBehaviorFlags(params, 0);
                hasTransparentViews |= behavior != 0;
            }
        }

        // If no child has a non-zero behavior flag, skip the parents.
        if (!hasTransparentViews) {
            children.clear();
            return;
        }

        ViewParent grandParent = parent.getParent();

        // Walks up to the first non-ViewGroup parent, such as the view root, adding each
        // ancestor's other children so views around the coordinator branch are drawn too.
        while (grandParent instanceof ViewGroup) {
            ViewGroup grandViewParent = (ViewGroup) grandParent;
            boolean handled = false;

            // A CoordinatorLayout keeps its own list of dependency sorted children.
            // If such a layout is a parent of the current view, add that list
            // instead of the plain siblings.
            // See: CoordinatorLayout#getDependencySortedChildren
            if (CoordinatorLayoutUtils.hasDependencySortedChildren(grandViewParent)) {
                // The dependency-sorted list gives the draw order that CoordinatorLayout itself
                // uses.
                handled = addCoordinatorDependents(grandViewParent, parent, children);
            }

            if (!handled) {
                for (int j = 0; j < grandViewParent.getChildCount(); j++) {
                    final View uncle = grandViewParent.getChildAt(j);

                    // Skip the branch we came from.
                    if (uncle != parent) {
                        children.add(uncle);
                    }
                }
            }

            // Tracks the branch just climbed so it is skipped at the next level.
            parent = grandViewParent;
            grandParent = grandParent.getParent();
        }
    }

    /**
     * Adds the coordinator's dependency-sorted children, except the branch view, by reading its
     * private list through reflection. Returns false when reflection fails or the field is not a
     * List, so the caller adds plain children instead.
     */
    @SuppressWarnings("unchecked")
    private boolean addCoordinatorDependents(ViewGroup coordinator, View view, List<View> children) {
        if (this.coordinatorFailed) {
            return false;
        }

        try {
            final Object childrenField = ReflectionAccessor.getDependencySortedChildrenField(coordinator).get(coordinator);

            if (childrenField instanceof List) {
                List<View> sortedChildren = (List<View>) childrenField;

                for (View child : sortedChildren) {
                    if (child != view) {
                        children.add(child);
                    }
                }

                return true;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to process CoordinatorLayout.mDependencySortedChildren", e);

            // Fallback to general drawing.
            this.coordinatorFailed = true;
        }

        return false;
    }

    /**
     * Walks v's tree depth first and pauses active ripples in each background through
     * scanBackgroundAnimations. Returns false only when reflection throws, after dropping the
     * recorded drawables and views. Stops early once retryRequested is set. API 28 and later
     * return true without scanning.
     */
    private boolean scanAnimatedViews(View v, boolean mediumActive) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        }

        if (v == null) {
            return true;
        }

        try {
            scanBackgroundAnimations(v, mediumActive);
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to find views with animations", e);

            this.animatedViews.clear();
            this.rippleDrawables.clear();
            return false;
        }

        if (retryRequested) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return true;
        }

        boolean result = true;

        final ViewGroup vg = (ViewGroup) v;

        // A child's false result stops the walk and is passed up, so a single reflection failure
        // ends the whole scan.
        for (int i = 0; i < vg.getChildCount(); i++) {
            result = scanAnimatedViews(vg.getChildAt(i), mediumActive);

            if (!result) {
                break;
            }

            if (this.retryRequested) {
                break;
            }
        }

        return result;
    }

    private void scanBackgroundAnimations(View v, boolean mediumActive) throws NoSuchFieldException, IllegalAccessException {
        final Drawable background = v.getBackground();

        scanDrawableAnimations(v, background, mediumActive);
    }

    /**
     * Looks inside wrapper drawables down to any RippleDrawable. An active, highlighted or exiting
     * ripple is recorded and its state saved and cleared, unless the medium throttle is on; then
     * retryRequested is set and nothing is saved.
     */
    private void scanDrawableAnimations(View v, Drawable background, boolean mediumActive) throws NoSuchFieldException, IllegalAccessException {
        if (background == null) {
            return;
        }

        if (background instanceof RippleDrawable) {
            final RippleDrawable rippleDrawable = (RippleDrawable) background;

            final Field mRippleActiveField = ReflectionAccessor.getRippleActiveField();
            final Field mBackgroundActiveField = ReflectionAccessor.getBackgroundActiveField();
            final Field mExitingRipplesCountField = ReflectionAccessor.getExitingRipplesCountField();

            // All three fields are read before save() clears any of them.
            final int rippleCount = mExitingRipplesCountField.getInt(rippleDrawable);
            final boolean rippleActive = mRippleActiveField.getBoolean(rippleDrawable);
            final boolean backgroundActive = mBackgroundActiveField.getBoolean(rippleDrawable);

            if (rippleActive || backgroundActive || rippleCount > 0) {
                if (mediumActive) {
                    this.retryRequested = true;
                    return;
                }

                this.rippleDrawables.add(rippleDrawable);

                // The state index equals the drawable's index, which restoreRippleState relies on
                // to pair them.
                final RippleState rippleState = getRippleState(this.rippleDrawables.size() - 1);
                rippleState.save(rippleDrawable);

                // Only exiting ripples need their view invalidated after restore to keep the
                // ripple animation going.
                if (rippleCount > 0) {
                    this.animatedViews.add(v);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && background instanceof DrawableWrapper) {
            // From API 23 InsetDrawable, ClipDrawable, RotateDrawable and ScaleDrawable extend
            // DrawableWrapper and are handled here; the branches below cover older versions.
            scanDrawableAnimations(v, ((DrawableWrapper) background).getDrawable(), mediumActive);
        } else if (background instanceof InsetDrawable) {
            scanDrawableAnimations(v, ((InsetDrawable) background).getDrawable(), mediumActive);
        } else if (background instanceof ClipDrawable
                && background.getConstantState() != null) {
            // ClipDrawable has no public getter for its inner drawable on older versions, so it is
            // read from the constant state through a looked-up field.
            final Field field = ReflectionAccessor.lookupWrappedDrawableField(background.getConstantState().getClass());

            if (field != null) {
                final Object value = field.get(background.getConstantState());

                if (value instanceof Drawable) {
                    scanDrawableAnimations(v, (Drawable) value, mediumActive);
                }
            }
        } else if (background instanceof RotateDrawable) {
            scanDrawableAnimations(v, ((RotateDrawable) background).getDrawable(), mediumActive);
        } else if (background instanceof ScaleDrawable) {
            scanDrawableAnimations(v, ((ScaleDrawable) background).getDrawable(), mediumActive);
        } else if (background instanceof LayerDrawable) {
            final LayerDrawable layers = (LayerDrawable) background;

            for (int z = 0; z < layers.getNumberOfLayers(); z++) {
                // Each layer is scanned, so one background may record several ripples.
                scanDrawableAnimations(v, layers.getDrawable(z), mediumActive);
            }
        }
    }

    /**
     * Grows the pool until index exists and returns that entry; existing entries are reused and
     * overwritten by save.
     */
    private RippleState getRippleState(int index) {
        while (index >= this.rippleStates.size()) {
            this.rippleStates.add(new RippleState());
        }

        return this.rippleStates.get(index);
    }

    /**
     * Adds the left and top positions of child and each ancestor below the given ancestor to dst.
     * Example: a child at 10,20 inside a parent at 5,5 directly under ancestor adds 15 to left and
     * 25 to top. If ancestor is not above child, the walk goes up to the last View parent.
     */
    private void offsetRectToAncestor(View ancestor, View child, Rect dst) {
        if (child == ancestor) {
            return;
        }

        View view = child;

        do {
            dst.top += view.getTop();
            dst.left += view.getLeft();

            if (!(view.getParent() instanceof View)) {
                break;
            }

            view = (View) view.getParent();

            if (view == ancestor) {
                break;
            }
        } while (true);
    }

    /**
     * Without collected children, draws root whole. With children, draws root's background only,
     * then each collected view at its position relative to root. In that case the result says
     * whether any child was drawn. The list is cleared afterwards, so the next frame scans again.
     */
    private boolean drawViewTree(View root, Rect rect, Orientation orientation) {
        List<View> children = this.childViewsByParent.get(root);
        boolean hasChildren = !CollectionUtils.isEmpty(children);
        boolean hasDrawnViews = drawViewInRect(root, rect, orientation, hasChildren);

        if (!hasChildren) {
            return hasDrawnViews;
        }

        // With collected children only their results count.
        boolean childDrawn = false;

        for (int i = 0; i < children.size(); i++) {
            final View child = children.get(i);

            // tmpRect is shared scratch space, reset from the root rect for each child.
            this.tmpRect.set(rect);
            offsetRectToAncestor(root, child, this.tmpRect);

            // Sizing from the child's own width and height makes updateFrameBitmap2 scale the
            // child's rect, not the root's.
            this.tmpRect.right = this.tmpRect.left + child.getWidth();
            this.tmpRect.bottom = this.tmpRect.top + child.getHeight();

            childDrawn |= drawViewInRect(child, this.tmpRect, orientation, false);
        }

        children.clear();

        return childDrawn;
    }

    /**
     * Draws v into scratchRect of the bitmap and returns true, or returns false when the view has
     * no size, is not laid out, not attached or not shown, or has no usable rect. With
     * backgroundOnly, only the background is drawn.
     */
    private boolean drawViewInRect(View v, Rect rect, Orientation currentOrientation, boolean backgroundOnly) {
        if (v.getWidth() <= 0
                || v.getHeight() <= 0
                || !ViewUtils.isLaidOutSafe(v, true)
                || !ViewUtils.isAttachedToWindowSafe(v)
                || !v.isShown()
        ) {
            return false;
        }

        if (!updateFrameBitmap2(v, rect, currentOrientation)) {
            return false;
        }

        // The save count lets restoreToCount undo the scale and translation even if the drawing
        // below adds saves of its own.
        final int state = canvas.save();

        canvas.scale(1.f / scale, 1.f / scale);
        // The offset is multiplied by scale because it is applied after scaling down. Example:
        // scale 2 and scratch left 50 translate by 100 view pixels, which land at 50 in the
        // bitmap.
        canvas.translate(scratchRect.left * scale, scratchRect.top * scale);

        // The draw filter is applied only when video output is scaled below full size.
        if (Jalvibex2.getInstance().getVideoSettings().getScale() < 1.0) {
            if (drawFilter == null) {
                // clears anti-alias, dither and text smoothing paint flags
                drawFilter = new PaintFlagsDrawFilter(197, 0);
            }

            canvas.setDrawFilter(drawFilter);
        }

        final int backgroundColor = v.getDrawingCacheBackgroundColor();
        final boolean hasBackgroundColor = backgroundColor != Color.TRANSPARENT;

        // Views with a drawing cache background color get it filled under them first; the paint's
        // color is put back so later use of the shared paint is unaffected.
        if (hasBackgroundColor) {
            final int color = paint.getColor();

            paint.setColor(backgroundColor);
            canvas.drawRect(0, 0, v.getWidth(), v.getHeight(), paint);
            paint.setColor(color);
        }

        if (backgroundOnly) {
            drawViewBackground(v);
        } else if (!drawViewWithoutBackground(v)) {
            // On the first full draw after start(), the background is drawn before View.draw and
            // recording is cleared, so this happens at most once per start() call.
            if (this.recording && !dirty) {
                drawViewBackground(v);
                this.recording = false;
            }

            v.draw(canvas);
        }

        canvas.restoreToCount(state);

        return true;
    }

    /**
     * Draws only v's background through a reflected method; an unrecoverable reflection error sets
     * dirty, which disables the reflective paths.
     */
    private void drawViewBackground(View v) {
        try {
            ReflectionAccessor.getDrawBackgroundMethod().invoke(v, canvas);
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to draw view background.", e);

            if (ReflectUtils2.isUnrecoverable(e)) {
                dirty = true;
            }
        }
    }

    /**
     * With immediate, waits for the capture lock; otherwise gives up when it is held and
     * reschedules the video frame. The lock is released in finally even when performCapture
     * throws.
     */
    private void captureFrame(CaptureMode mode, boolean immediate) {
        if (immediate) {
            // wait until the capture lock is free
            Jalvibex2.getInstance().getCaptureLock().lock();
        } else if (!Jalvibex2.getInstance().getCaptureLock().tryLock()) {
            Scheduler.schedule(videoFrameRunnable, BaseFrameProcessor.computeFrameDuration(null));
            return;
        }

        try {
            performCapture(mode);
        } finally {
            Jalvibex2.getInstance().getCaptureLock().unlock();
        }
    }
}
