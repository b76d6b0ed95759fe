/*
 * Records touch input across an app's windows as Begin, Move and End touch events for the event
 * recorder. Activity callbacks attach a full-size transparent view to each started activity's
 * decor view. After start(), a task runs every 100 ms on the main thread: it reads the window
 * manager's view list, tracks dialog counts and focus, and hooks each newly added window. Popups
 * get a touch interceptor, and other application windows get an invisible view plus a touch
 * listener. Each hook feeds a TouchTracker, which turns coordinates into screen units divided by
 * density and keeps state per pointer; all trackers share one static event counter kept in
 * preferences.
 */
package com.jalvibex.library.events.touch;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.jalvibex.library.LibraryCore;
import com.jalvibex.library.R;
import com.jalvibex.library.RequestPermissionsActivity;
import com.jalvibex.library.activity.EditScreenshotActivity;
import com.jalvibex.library.activity.FeedbackActivity;
import com.jalvibex.library.events.AbstractEventSource;
import com.jalvibex.library.events.EventSource;
import com.jalvibex.library.events.recording.EventRecorder;
import com.jalvibex.library.send.SendBundleActivity;
import com.jalvibex.library.serverapi.data.event.TouchEvent;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.util.Logger;
import com.jalvibex.library.util.ReflectUtils2;
import com.jalvibex.library.util.ThreadUtils;
import com.jalvibex.library.util.gui.ViewUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TouchOverlay extends AbstractEventSource implements EventSource {

    private static final String TAG = TouchOverlay.class.getSimpleName();
    /**
     * Activities named here still get the invisible view, but as a plain View, so their touches
     * are not intercepted or recorded.
     */
    private static final List<String> EXCLUDED_ACTIVITIES = new ArrayList<>(Arrays.asList(
            RequestPermissionsActivity.class.getName(),
            SendBundleActivity.class.getName(),
            EditScreenshotActivity.class.getName(),
            FeedbackActivity.class.getName()));
    /**
     * Shared by every instance and reloaded from preferences only while it is still 0, so each new
     * Begin id continues from the last saved value.
     */
    private static int sEventCounter = 0;

    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Layout passes that report a zero right or bottom edge are ignored, so no zero size
            // is sent to the system generator.
            if (right == 0 || bottom == 0) {
                return;
            }
            try {
                if (LibraryCore.getInstance().getSystemGenerator() == null) {
                    Logger.d(TAG, "System generator is null in mLayoutChangeListener.onLayoutChange()");
                } else {
                    LibraryCore.getInstance().getSystemGenerator().updateSize(right, bottom);
                }
            } catch (Exception | OutOfMemoryError e) {
                Logger.error(TAG, "Failed to handle onLayoutChange event.", e);
            }
        }
    };

    /**
     * Volatile because it is set through setListener, while trackers read it during touch
     * handling.
     */
    private volatile TouchStateListener mListener;

    private WeakReference<Activity> mResumedActivity;
    private boolean mRunning;
    private ScheduledFuture mUpdateTask;
    private int mDialogCount;
    /**
     * Set once a reflection error occurs; after that the window polling returns at once for the
     * life of this instance.
     */
    private boolean mFailed;
    /**
     * Null until the first poll, so the first pass only stores a baseline count and hooks no
     * window.
     */
    private Integer mPreviousViewCount;

    public TouchOverlay() {
        if (sEventCounter == 0) {
            sEventCounter = LibraryCore.getInstance().getPreferences().getTouchEventCounter();
        }
    }

    @Override
    public void stop() {
        // Touch handlers check this flag, so stopped trackers record nothing even while their
        // views stay attached.
        mRunning = false;

        if (mUpdateTask != null) {
            // Passing false lets a poll that is already running finish rather than interrupting
            // it.
            mUpdateTask.cancel(false);
            mUpdateTask = null;
        }
    }

    @Override
    public void start() {
        mRunning = true;

        // A second start() while the task exists only sets mRunning again, so no duplicate polling
        // task is scheduled.
        if (mUpdateTask != null) {
            return;
        }

        if (!LibraryCore.getInstance().isTouchOverlayDisabled()) {
            // Runs at once and then every 100 ms; each tick posts to the main thread because views
            // and window lists are read there.
            mUpdateTask = LibraryCore.getInstance().getScheduledExecutor().scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTouchesOverlay();
                        }
                    });
                }
            }, 0, 100, TimeUnit.MILLISECONDS);
        }
    }

    /*
        Tracks the application's windows and attaches a touch interceptor to a window
        that was added since the previous check.
    */
    private void updateTouchesOverlay() {
        try {
            // Skip while there is no usable resumed activity.
            if (!ViewUtils.canBeUsed(getResumedActivity())) {
                return;
            }

            // Once a reflection lookup has failed it would fail again, so polling stops for good.
            if (mFailed) {
                return;
            }

            WindowManager wm = (WindowManager) LibraryCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);

            Field globalField = WindowReflection.getGlobalField();
            Object globalInstance = globalField.get(wm);

            if (globalInstance == null) {
                return;
            }

            List<?> views = WindowReflection.getViewList(globalInstance);

            if (views == null) {
                return;
            }

            updateWindowState(views);

            if (mPreviousViewCount != null) {
                // A window is hooked only when the list grew; for example, going from 2 to 3
                // entries hooks views.get(2), the most recently added window.
                if (views.size() > mPreviousViewCount) {
                    attachTouchInterceptor((View)views.get(views.size() - 1));
                }
            }

            mPreviousViewCount = views.size();
        } catch (Exception | OutOfMemoryError e) {
            Logger.error(TAG, "Failed to update touches overlay.", e);
            // Only reflection errors disable polling; other exceptions are logged and the next
            // tick tries again.
            if (ReflectUtils2.isReflectionError(e)) {
                mFailed = true;
            }
        }
    }

    @Override
    public HashMap<String, TraceEvent> getTraceEvents() {
        return null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Runs on every start; because attachInvisibleView finds an existing view by id, a
        // restarted activity does not get a second overlay.
        attachInvisibleView((ViewGroup)activity.getWindow().getDecorView(), isExcludedActivity(activity), false);
    }

    @SuppressWarnings("ConstantConditions")
    private static int nextEventId() {
        // Wraps from Integer.MAX_VALUE to 0 instead of overflowing to a negative id; otherwise,
        // for example, 41 becomes 42.
        if (sEventCounter == Integer.MAX_VALUE) {
            sEventCounter = 0;
        } else {
            sEventCounter++;
        }
        // Saved on every call so ids keep rising across process restarts.
        LibraryCore.getInstance().getPreferences().setTouchEventCounter(sEventCounter);
        return sEventCounter;
    }

    private void attachInvisibleView(ViewGroup contentView, boolean isExcluded, boolean createListener) {
        // Looking up by the library id makes the call idempotent: a view already added is reused
        // and only its listeners are refreshed.
        View invisibleView = contentView.findViewById(R.id.jalvibex_invisible_view);

        if (invisibleView == null) {
            // Excluded activities get a plain View with no touch handling; all others get a
            // TouchInterceptLayout that records touches.
            invisibleView = isExcluded ? new View(contentView.getContext()) : new TouchInterceptLayout(contentView.getContext());
            invisibleView.setId(R.id.jalvibex_invisible_view);
            invisibleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            invisibleView.setBackgroundColor(LibraryCore.getInstance().getContext().getResources().getColor(android.R.color.transparent));
            contentView.addView(invisibleView);
            // Windows found by polling (createListener true) also get a touch listener on the
            // window root itself, which records the down events that reach it.
            if (createListener) {
                contentView.setOnTouchListener(new InvisibleViewTouchListener(contentView));
            }
        }

        if (!createListener) {
            // Removing before adding keeps exactly one size listener on activity overlays, even
            // when the same view is found again on a later start.
            invisibleView.removeOnLayoutChangeListener(mLayoutChangeListener);
            invisibleView.addOnLayoutChangeListener(mLayoutChangeListener);
        }
    }

    private boolean isExcludedActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        String activityName = activity.getClass().getName();
        return EXCLUDED_ACTIVITIES.contains(activityName);
    }

    private Activity getResumedActivity() {
        return mResumedActivity == null ? null : mResumedActivity.get();
    }

    /*
        Sets the listener that is told whether any touch is still active.
    */
    public void setListener(TouchStateListener listener) {
        mListener = listener;
    }

    /*
        Counts application windows and records when one of them is closed,
        and whether any window currently has focus.
    */
    private void updateWindowState(List<?> views) {
        if (views == null) {
            return;
        }

        int dialogCount = 0;
        boolean appWindowHasFocus = false;

        for (Object object : views) {
            if (!(object instanceof View)) {
                continue;
            }

            View view = (View)object;

            if (!(view.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }

            // Focus is ORed across all windows, so it is true when any one window has focus.
            appWindowHasFocus = appWindowHasFocus | view.hasWindowFocus();

            // Only TYPE_APPLICATION windows are counted as dialogs.
            if (((WindowManager.LayoutParams)view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                dialogCount++;
            }
        }

        // A drop in the count marks a dialog close; for example, 2 to 1 updates both timestamps,
        // while 1 to 0 updates only this one.
        if (mDialogCount > dialogCount) {
            LibraryCore.getInstance().appState.updateCloseDialogTimestamp();
        }

        // The second timestamp is set only when some dialogs remain open after the drop.
        if (dialogCount > 0 && mDialogCount > dialogCount) {
            LibraryCore.getInstance().appState.updateCloseNotOnlyDialogTimestamp();
        }

        LibraryCore.getInstance().appState.setAppWindowHasFocus(appWindowHasFocus);

        // Stored as the baseline for the next poll's comparison.
        mDialogCount = dialogCount;
    }

    private boolean interceptPopup(View window) {
        String className = window.getClass().getName();

        // Only nested classes have a '$' in their name; a window whose class is not nested cannot
        // belong to a PopupWindow, so reflection is skipped.
        if (!className.contains("$")) {
            return false;
        }

        try {
            Object outerInstance = ReflectUtils2.getOuterInstanceField(window).get(window);
            if (outerInstance instanceof PopupWindow) {
                PopupWindow popupWindow = (PopupWindow)outerInstance;
                Object interceptor = WindowReflection.getTouchInterceptorField().get(popupWindow);
                // An interceptor of our own type is left in place, so polling again does not wrap
                // or replace it.
                if (!(interceptor instanceof PopupTouchInterceptor)) {
                    popupWindow.setTouchInterceptor(new PopupTouchInterceptor(window));
                }

                // Returns true for any popup, including one already hooked, so the caller adds no
                // invisible view to it.
                return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Failed to get this$0 field for " + window.getClass().getSimpleName(), e);
            return false;
        }

        return false;
    }

    private void attachTouchInterceptor(View view) {
        WindowManager.LayoutParams layoutParams;
        // Windows whose layout params are not WindowManager.LayoutParams are left alone.
        if (view.getLayoutParams() instanceof WindowManager.LayoutParams) {
            layoutParams = (WindowManager.LayoutParams)view.getLayoutParams();
        } else {
            return;
        }

        if (interceptPopup(view)) {
            // Popup windows are handled by their own touch interceptor.
        } else if (layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION && view instanceof ViewGroup) {
            ViewGroup contentView = (ViewGroup)view;
            attachInvisibleView(contentView, false, true);
        }
    }

    /**
     * Told true on each recorded Begin and, after each End, whether any pointer is still active.
     */
    public interface TouchStateListener {
        void onTouchStateChanged(boolean isTouched);
    }

    /**
     * Overlay drawn on top of an activity's content that records every touch and then hands the
     * event to the views beneath it by hand.
     */
    public class TouchInterceptLayout extends FrameLayout {

        private TouchTracker tracker = new TouchTracker(this);

        public TouchInterceptLayout(Context context) {
            this(context, null);
        }

        public TouchInterceptLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Set to true as soon as one sibling handles the event; false means the event falls
            // through to the activity.
            boolean mod_consumed = false;

            // While stopped, returning false lets normal dispatch reach the views underneath.
            if (!mRunning) {
                return false;
            }

            try {
                tracker.dispatchTouch(event, this);
            } catch (Exception | OutOfMemoryError e) {
                Logger.error(TAG, "Failed to register touch event.", e);
                // When recording fails, returning false leaves dispatch to the framework instead
                // of forwarding by hand.
                return false;
            }

            // The event counts as consumed only when the overlay has a parent to forward it
            // through; otherwise false lets the framework continue.
            boolean consumed = getParent() instanceof ViewGroup;

            if (consumed) {
                ViewGroup parent = (ViewGroup)getParent();

                // Pass the event on to the sibling views; the activity gets it if none handles it.
                if (parent instanceof FrameLayout) {
                    // A FrameLayout draws later children on top, so siblings are tried from last
                    // to first, topmost first.
                    for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                        if (mod_consumed = dispatchToSiblings(parent.getChildAt(i), event)) {
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (mod_consumed = dispatchToSiblings(parent.getChildAt(i), event)) {
                            break;
                        }
                    }
                 }

                if (!mod_consumed) {
                    Activity activity = getResumedActivity();
                    if (activity != null) {
                        activity.onTouchEvent(event);
                    }
                }
            }

            return consumed;
        }

        private boolean dispatchToSiblings(View v, MotionEvent event) {
            // Skipping itself keeps the overlay from dispatching the event back into its own
            // dispatchTouchEvent.
            if (v == this) {
                return false;
            }

            return v.dispatchTouchEvent(event);
        }
    }

    /**
     * Records touches on a window root through OnTouchListener, which sees the down event of a
     * gesture the child views do not handle.
     */
    public class InvisibleViewTouchListener implements View.OnTouchListener {

        private TouchTracker tracker;

        public InvisibleViewTouchListener(View view) {
            tracker = new TouchTracker(view);
        }

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            try {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    tracker.dispatchTouch(event, view);
                    // Only the down event arrives here, so a matching up event is recorded shortly after.
                    final MotionEvent copy = MotionEvent.obtain(event);
                    // Putting the pointer index in the action bits keeps getActionIndex the same,
                    // so the synthetic up looks up and ends the same pointer id.
                    copy.setAction(MotionEvent.ACTION_UP | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    // The up is recorded 100 ms after the down, on the view's own thread.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tracker.dispatchTouch(copy, view);
                            } catch (Exception | OutOfMemoryError e) {
                                Logger.error(TAG, "Failed to register touch event.", e);
                            }
                        }
                    }, 100);
                }
            } catch (Exception | OutOfMemoryError e) {
                Logger.error(TAG, "Failed to register touch event.", e);
            }
            // Returning false keeps the window's normal touch handling running.
            return false;
        }
    }

    public class PopupTouchInterceptor implements View.OnTouchListener {
        private final TouchTracker tracker;

        public PopupTouchInterceptor(View view) {
            tracker = new TouchTracker(view);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                tracker.dispatchTouch(event, view);
            } catch (Exception | OutOfMemoryError e) {
                Logger.error(TAG, "Failed to register touch event.", e);
            }
            // Returns false so the popup still handles the touch in its usual way.
            return false;
        }
    }

    /**
     * Turns raw motion events for one view into recorded touch events, keeping the last event
     * recorded for each pointer id.
     */
    public class TouchTracker {

        /**
         * View origin on screen, added to event coordinates; reused until a layout change makes it
         * stale.
         */
        private final int[] screenLocation = new int[2];
        /**
         * Keyed by pointer id; each value is the last Begin or Move recorded for that pointer, and
         * its id is shared by the whole gesture.
         */
        private final SparseArray<TouchEvent> activeTouches = new SparseArray<>();
        private boolean locationCaptured;
        private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any layout change may move the view, so the next touch reads the screen position
                // again.
                locationCaptured = false;
            }
        };

        public TouchTracker(View view) {
            // Removing first keeps this tracker's listener from being added twice to the same
            // view.
            view.removeOnLayoutChangeListener(layoutListener);
            view.addOnLayoutChangeListener(layoutListener);
        }

        public void dispatchTouch(MotionEvent event, View view) {
            if (!TouchOverlay.this.mRunning) {
                return;
            }

            EventRecorder eventRecorder = LibraryCore.getInstance().getEventRecorder();

            captureLocation(view);

            final int action = event.getActionMasked();
            float density = LibraryCore.getInstance().getDeviceInfo().getDensity(LibraryCore.getInstance().getContext());

            boolean isMultiTouch = LibraryCore.getInstance().isMultiTouchEnabled();

            // With multi-touch on, a pointer with no recorded Begin is skipped by later Move and
            // End events, so every down event records a Begin.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && isMultiTouch) {
                onTouchDown(event, density, eventRecorder);
            } else if (action == MotionEvent.ACTION_DOWN) {
                onTouchDown(event, density, eventRecorder);
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                onTouchDown(event, density, eventRecorder);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
                int index = event.getActionIndex();
                int id = event.getPointerId(index);
                // Only pointers with a recorded Begin produce an End.
                TouchEvent original = activeTouches.get(id);

                if (original == null) {
                    // No matching down event was recorded; ignore it.
                    return;
                }

                activeTouches.remove(id);

                if (mListener != null) {
                    // Reports whether other pointers are still down after this one is removed.
                    mListener.onTouchStateChanged(activeTouches.size() > 0);
                }

                TouchEvent touch = new TouchEvent(System.currentTimeMillis());
                touch.type = TouchEvent.Type.End.toString();
                // Reusing the Begin's generated id links the End to the same gesture.
                touch.id = original.id;
                touch.x = toX(event.getX(index), density);
                touch.y = toY(event.getY(index), density);
                fillTouchDetails(event, index, touch);

                eventRecorder.addEvent(touch);
            } else if (action == MotionEvent.ACTION_MOVE) {
                int count = event.getPointerCount();

                // A move event carries every active pointer, so each one is checked against its
                // own last recorded state.
                for (int i = 0; i < count; ++i) {
                    int id = event.getPointerId(i);
                    TouchEvent original = activeTouches.get(id);

                    if (original == null) {
                        // In single-touch mode a move with no known pointer starts a gesture by
                        // recording a Begin from this event.
                        if (!isMultiTouch) {
                            String msg = MessageFormat.format("Didn't find ACTION_DOWN event for ACTION_MOVE event " +
                                    "with index = {0}, id = {1}", i, id);
                            Logger.d(TAG, msg);
                            onTouchDown(event, density, eventRecorder);
                            original = activeTouches.get(id);
                        } else {
                            continue;
                        }
                    }

                    float force = event.getPressure(i);
                    int newX = toX(event.getX(i), density);
                    int newY = toY(event.getY(i), density);
                    float majorRadius = event.getToolMajor(i);
                    float minorRadius = event.getToolMinor(i);
                    int tool = TouchEvent.getTool(event.getToolType(i));

                    // A Move is recorded only when something changed; for example, force going
                    // from 0.5 to 0.5004 differs by under 0.001 and is dropped.
                    if (original.x != newX || original.y != newY || original.tool != tool ||
                            Math.abs(original.force - force) >= 0.001f ||
                            Math.abs(original.majorRadius - majorRadius) >= 0.001f ||
                            Math.abs(original.minorRadius - minorRadius) >= 0.001f) {
                        TouchEvent touch = new TouchEvent(System.currentTimeMillis());
                        touch.type = TouchEvent.Type.Move.toString();
                        touch.id = original.id;
                        touch.x = newX;
                        touch.y = newY;
                        touch.force = force;
                        touch.tool = tool;
                        touch.majorRadius = majorRadius;
                        touch.minorRadius = minorRadius;
                        eventRecorder.addEvent(touch);

                        // Replacing the entry makes the next move compare against this event, not
                        // the Begin.
                        activeTouches.put(id, touch);
                    }
                }
            }
        }

        private void onTouchDown(MotionEvent event, float density, EventRecorder eventRecorder) {
            int index = event.getActionIndex();
            int id = event.getPointerId(index);

            // A repeated down for an id that is still active is only logged; the new Begin
            // overwrites the old entry.
            if (activeTouches.get(id) != null) {
                Logger.d(TAG, "mCurrentTouches already contains key = " + id);
            }

            TouchEvent touch = new TouchEvent(System.currentTimeMillis());
            touch.type = TouchEvent.Type.Begin.toString();
            // Each Begin takes a fresh id from the shared counter, which Move and End then copy.
            touch.id = Integer.toString(nextEventId());
            touch.x = toX(event.getX(index), density);
            touch.y = toY(event.getY(index), density);
            fillTouchDetails(event, index, touch);

            eventRecorder.addEvent(touch);

            if (mListener != null) {
                mListener.onTouchStateChanged(true);
            }

            activeTouches.put(id, touch);
        }

        private void captureLocation(View view) {
            if (locationCaptured || view == null) {
                return;
            }

            view.getLocationOnScreen(screenLocation);
            locationCaptured = true;
        }

        private int toX(float x, float density) {
            // For example, x 100 in a view whose screen left is 50 at density 2.0 gives round(150
            // / 2.0) = 75.
            return Math.round((x + screenLocation[0]) / density);
        }

        private int toY(float y, float density) {
            return Math.round((y + screenLocation[1]) / density);
        }

        private void fillTouchDetails(final MotionEvent event, final int index, TouchEvent touch) {
            // Pressure can exceed 1.0 on some devices, so it is capped at 1.0 here.
            touch.force = Math.min(1.0f, event.getPressure(index));
            touch.majorRadius = event.getToolMajor(index);
            touch.minorRadius = event.getToolMinor(index);
            touch.setTool(event.getToolType(index));
        }
    }
}
