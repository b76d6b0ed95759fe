/*
 * Keeps short histories of the on-screen rectangles of registered views, of their scroll
 * containers, root views and app bars, and of the soft-keyboard area, plus a caller-managed list
 * of excluded rectangles, and turns them into the regions to cover for a time window. Registration
 * (registerView, registerWebView, registerActivity, markSecureViewsInLayout) goes through
 * createViewInfo, which fills the maps and attaches layout, scroll, focus and app-bar listeners;
 * those listeners call updateViewInfo to append the view's current screen rectangle to its
 * history. buildViewStates later walks the records under lock and may return a whole-screen result
 * early; otherwise it gathers rectangles from views, multi-window splits, the keyboard and the
 * excluded list. The maps are keyed weakly by view and are shared between listener callbacks and
 * queries under lock; excludedRects, keyboardRects and locationBuffer are guarded by their own
 * monitors, and lastUpdateTime by timeLock.
 */
package com.jalvibex.library.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.MultiWindowMonitor;
import com.jalvibex.library.VideoSettings;
import com.jalvibex.library.data.JalvibexState;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.MultiWindowState;
import com.jalvibex.library.data.NotOnlyDialogClosedListener;
import com.jalvibex.library.network.ajax.NetworkJsListener;
import com.jalvibex.library.util.Condition;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.RectUtils;
import com.jalvibex.library.util.SupportViewUtils;
import com.jalvibex.library.util.ThreadUtils;
import com.jalvibex.library.util.XmlUtils;
import com.jalvibex.library.util.gui.ViewUtils;
import com.jalvibex.library.visibility.web.ViewHierarchyHooker;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.math.NumberUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Handles sensitive state tracking of views (edit text kinds, web view js state, app bar scrolling)
 */
public class ViewStateTracker {

    /**
     * Tag for the Logger2 messages in this class; the warnings in addExcludedRect use a different
     * tag.
     */
    private static final String TAG = "j";
    /**
     * Main registry from each registered view (decor views, web views, descendant edit texts and
     * explicitly registered views) to its WindowRecord; weak keys let entries vanish once a view
     * is collected, and most access happens under lock.
     */
    private final WeakHashMap<View, WindowRecord> viewInfoMap = new WeakHashMap<View, WindowRecord>();
    /**
     * Scroll containers found above registered views, mapped to a ViewEntry that holds the
     * container's rectangle history, its app bar reference, the last stored scroll position and
     * the last app-bar offset.
     */
    private final WeakHashMap<View, ViewEntry> scrollViewInfoMap = new WeakHashMap<>();
    /**
     * Root views of registered views, mapped to their screen-rectangle history; read by
     * refreshScrollViewState, isMultiWindowNotTop and getViewRectForPeriod.
     */
    private final WeakHashMap<View, RectHistory> viewToInfoMap = new WeakHashMap<>();
    /**
     * Timestamped soft-keyboard areas; handleEditTextLayout appends a copy only when it differs
     * from the newest entry and trims old entries first; guarded by synchronizing on the list
     * itself.
     */
    private final List<TimestampedValue<Rect>> keyboardRects = new LinkedList<>();
    /**
     * Scratch set used only inside onScrollChanged to mark containers whose scroll moved far
     * enough.
     */
    private final HashSet<View> changedScrollViews = new HashSet<>();
    /**
     * Scratch output list shared by getViewRectForPeriod, getScrollPosition and
     * collectMultiWindowRects; each clears it first and reads it before returning, so results must
     * not be held across calls.
     */
    private final ArrayList<RectEntry> tempStates = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Out-array for getLocationOnScreen, synchronized on itself so concurrent callers don't mix
     * coordinates.
     */
    private final int[] locationBuffer = new int[2];
    /**
     * Returned by getScrollPosition itself, so every call overwrites the point the previous caller
     * received.
     */
    private final Point tempPoint = new Point();
    /**
     * Scratch rectangles for handleEditTextLayout; keyboardRect is copied before it is stored in
     * keyboardRects.
     */
    private final Rect windowFrame = new Rect();
    private final Rect keyboardRect = new Rect();
    /**
     * Per-call cache of root view to union rectangle, cleared at the start of every
     * buildViewStates.
     */
    private final HashMap<View, Rect> viewRectCache = new HashMap<>();
    private final ArrayList<Rect> multiWindowRects = new ArrayList<>();
    /**
     * Caller-supplied rectangles to always cover; kept free of duplicates by Rect.equals and
     * guarded by synchronizing on the list.
     */
    private final ArrayList<Rect> excludedRects = new ArrayList<>();

    /**
     * Created only when app bars are supported; findScrollParent binds each app bar it finds to
     * this monitor.
     */
    private AppBarOffsetListener offsetMonitor;
    /**
     * Density-scaled pixel values, null until initDensityValues runs: about 2 dp for scroll and
     * offset thresholds and 85 dp for the keyboard offset.
     */
    private Integer minScrollDeltaPx;
    private Integer keyboardOffsetPx;
    private NetworkJsListener ajaxHandler;
    /**
     * Null until the first keyboard measurement in handleEditTextLayout, then the latest
     * shown/hidden result.
     */
    private Boolean softKeyboardShown;
    /**
     * Time of the last change from keyboard shown to hidden; null until that happens once.
     */
    private Long keyboardHideTime;
    /**
     * Stamped by every layout event; updateVisibleViewStates only does work within 200 ms of it.
     */
    private long lastScanTime = 0;
    /**
     * Refreshed by computeStateTime whenever multi-window mode is active; read and written under
     * timeLock.
     */
    private long lastUpdateTime;
    private final Object timeLock = new Object();

    /**
     * Passed to hasMatchingViewInWindow by isInContainerView to set a record's suspended flag.
     */
    private final Condition<View> containerFilter = new Condition<View>() {
        @Override
        public boolean matches(View view) {
            return SupportViewUtils.isSuspendingView(view);
        }
    };

    /**
     * Passed to hasMatchingViewInWindow by isInViewFilter to set a record's hidden flag.
     */
    private final Condition<View> viewFilter = new Condition<View>() {
        @Override
        public boolean matches(View view) {
            return SupportViewUtils.isHidingView(view);
        }
    };

    /**
     * Attached by createViewInfo to every registered view; measures the keyboard area, stamps
     * lastScanTime and appends the view's screen rectangle both now and from a posted runnable.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View view, final int l, final int t, final int r, final int b, final int oldL, final int oldT, final int oldR, final int oldB) {
            try {
                // Keyboard areas are only measured once the new right and bottom edges are both
                // nonzero.
                if (r != 0 && b != 0) {
                    handleEditTextLayout(view);
                }

                lastScanTime = System.currentTimeMillis();

                // The rectangle is recorded right away; the posted runnable records it again and
                // also passes the new and old bounds to the record.
                updateViewInfo(view, viewInfoMap.get(view));

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            lastScanTime = System.currentTimeMillis();
                            WindowRecord record = viewInfoMap.get(view);

                            updateViewInfo(view, record);

                            if (record != null) {
                                record.setBounds(l, t, r, b, oldL, oldT, oldR, oldB);
                            }
                        } catch (final Exception | OutOfMemoryError e) {
                            Logger2.error(TAG, "Failed to handle layout change event.", e);
                        }
                    }
                });

                // In multi-window mode this also refreshes the root view's history, which
                // multi-window checks read.
                refreshScrollViewState(view);
            } catch (Exception | OutOfMemoryError e) {
                Logger2.error(TAG, "Failed to register touch event.", e);
            }
        }
    };

    /**
     * Attached to scroll containers by registerScrollView; work is posted and dropped when the
     * container is no longer in scrollViewInfoMap.
     */
    private final View.OnLayoutChangeListener scrollLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View view, final int l, final int t, final int r, final int b, final int oldL, final int oldT, final int oldR, final int oldB) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            ViewEntry info = scrollViewInfoMap.get(view);

                            if (info == null) {
                                Logger2.debug(TAG, "Didn't find scroll view in mScrollViewToInfoMap map in mScrollViewLayoutChangeListener.");
                                return;
                            }

                            updateViewInfo(view, scrollViewInfoMap.get(view));
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        Logger2.error(TAG, "Failed to handle ScrollView layout change event.", e);
                    }
                }
            });
        }
    };

    /**
     * Only records whose edit kind isn't None are touched: losing focus stamps the time and stops
     * ignoring the timestamp, gaining focus clears it and starts ignoring it; any other view keeps
     * its values.
     */
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            long time = System.currentTimeMillis();

            synchronized (lock) {
                for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                    if (e.getValue().editKind == EditTextKind.None) {
                        continue;
                    }

                    if (e.getKey() == oldFocus) {
                        e.getValue().timestampOfFocus = time;
                        e.getValue().ignoreTimestamp = false;
                    } else if (e.getKey() == newFocus) {
                        e.getValue().timestampOfFocus = null;
                        e.getValue().ignoreTimestamp = true;
                    }
                }
            }
        }
    };

    /**
     * A container counts as changed when it has no stored position yet or its scroll moved by at
     * least the threshold in Chebyshev distance; e.g. stored (0,100), now (3,104), threshold 4
     * gives max(3,4)=4, so it is changed and (3,104) is stored.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangeListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            try {
                // Cleared at the start too, so a set left filled by a call that threw doesn't leak
                // into this one.
                changedScrollViews.clear();

                synchronized (lock) {
                    for (Map.Entry<View, ViewEntry> e : scrollViewInfoMap.entrySet()) {
                        Point pos = e.getValue().position;
                        View view = e.getKey();

                        if (pos == null || chebyshevDistance(view.getScrollX(), view.getScrollY(), pos.x, pos.y) >= getScrollThreshold()) {
                            if (pos == null) {
                                pos = new Point();
                                e.getValue().position = pos;
                            }

                            pos.x = view.getScrollX();
                            pos.y = view.getScrollY();

                            changedScrollViews.add(view);
                        }
                    }

                    for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                        // Every record is reset; only records anchored to a changed container are
                        // re-measured.
                        e.getValue().reset();

                        View anchor = e.getValue().getView();

                        if (anchor != null && changedScrollViews.contains(anchor)) {
                            updateViewInfo(e.getKey(), e.getValue());
                        }
                    }
                }

                changedScrollViews.clear();
            } catch (Exception | OutOfMemoryError e) {
                Logger2.error(TAG, "Failed to register touch event.", e);
            }
        }
    };

    /**
     * Re-records the rectangles of shown and overlay views when the state object reports a dialog
     * closed.
     */
    private final NotOnlyDialogClosedListener dialogClosedListener = new NotOnlyDialogClosedListener() {
        @Override
        public void onNotOnlyDialogClosed() {
            refreshViewStates();
        }
    };

    /**
     * Sets up app-bar offset tracking only when app bars are supported, then registers for
     * dialog-closed notices on the given state.
     */
    public ViewStateTracker(JalvibexState state) {
        if (SupportViewUtils.APP_BAR_SUPPORTED) {
            initOffsetMonitor();
        }

        state.setNotOnlyDialogClosedListener(dialogClosedListener);
    }

    /**
     * Returns the part of the display not covered by rect, picked by its MultiWindowState; e.g. on
     * a 1080×2340 display, state Left with rect.right 540 gives (540,0,1080,2340), state Bottom
     * with rect.top 1200 gives (0,0,1080,1200). Any other state returns an empty Rect.
     */
    public static Rect getMultiWindowRect(Rect rect, int initialMode, DisplayMetrics displayMetrics) {
        Rect multiWindowRect = new Rect();
        MultiWindowState state = MultiWindowState.get(rect, initialMode, displayMetrics);

        switch (state) {
            case Left:
                multiWindowRect.left = rect.right;
                multiWindowRect.right = displayMetrics.widthPixels;
                multiWindowRect.bottom = displayMetrics.heightPixels;
                break;
            case Top:
                multiWindowRect.top = rect.bottom;
                multiWindowRect.right = displayMetrics.widthPixels;
                multiWindowRect.bottom = displayMetrics.heightPixels;
                break;
            case Right:
                multiWindowRect.right = rect.left;
                multiWindowRect.bottom = displayMetrics.heightPixels;
                break;
            case Bottom:
                multiWindowRect.bottom = rect.top;
                multiWindowRect.right = displayMetrics.widthPixels;
                break;
        }

        return multiWindowRect;
    }

    /**
     * True only when some entry after the first maps to a different MultiWindowState than the
     * first; lists with zero or one entry give false.
     */
    public static boolean hasMultiWindowChange(List<RectEntry> rects, int initialMode, DisplayMetrics displayMetrics) {
        if (rects.size() <= 1) {
            return false;
        }

        MultiWindowState expected = MultiWindowState.get(rects.get(0).value, initialMode, displayMetrics);

        for (int i = 1; i < rects.size(); i++) {
            if (MultiWindowState.get(rects.get(i).value, initialMode, displayMetrics) != expected) {
                return true;
            }
        }

        return false;
    }

    /**
     * Climbs parents recursively, skipping the view itself, and returns the nearest ScrollView or,
     * when app bars are supported, the nearest scrolling container; returns null once a parent
     * isn't a View.
     */
    public static View findScrollAncestor(View view) {
        ViewParent parent = view.getParent();

        if (!(parent instanceof View)) {
            return null;
        }

        if (parent instanceof ScrollView || (SupportViewUtils.APP_BAR_SUPPORTED && SupportViewUtils.isScrollingContainer((View) parent))) {
            return (View) parent;
        }

        return findScrollAncestor((View) parent);
    }

    /**
     * Resolves an Activity from the view's context or, failing that, its root view's context, then
     * searches the decor view tree with the filter; any missing activity, window or decor view
     * gives false.
     */
    public static boolean hasMatchingViewInWindow(View view, Condition<View> filter) {
        Context context = view.getContext();

        if (!(context instanceof Activity)) {
            View rootView = view.getRootView();

            if (rootView != null) {
                context = rootView.getContext();
            }
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity.getWindow() == null) return false;

            View decorView = activity.getWindow().getDecorView();

            if (decorView == null) {
                return false;
            }

            return ViewUtils.getView(decorView, filter) != null;
        }

        return false;
    }

    private long getLastUpdateTime() {
        synchronized (timeLock) {
            return lastUpdateTime;
        }
    }

    /**
     * Called at the start of buildViewStates to re-measure shown views on the UI thread, waiting
     * at most 25 ms; if that pass hasn't finished by then, building goes on with the histories as
     * they are.
     */
    private void updateVisibleViewStates() {
        if (System.currentTimeMillis() - lastScanTime > 200) {
            // skip the refresh when no layout change happened during the last 200 ms
            return;
        }

        // Views are copied under lock so the UI-thread pass iterates plain lists instead of the
        // weak maps.
        final ArrayList<View> viewInfoViews = new ArrayList<>();
        final ArrayList<View> scrollViews = new ArrayList<>();

        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                // Hidden views and records that have no rectangle yet are not refreshed.
                if (!e.getKey().isShown() || e.getValue().getRects().size() == 0) {
                    continue;
                }

                viewInfoViews.add(e.getKey());
            }

            for (View e : scrollViewInfoMap.keySet()) {
                if (!e.isShown()) {
                    continue;
                }

                scrollViews.add(e);
            }
        }

        // Starts with no permits, so tryAcquire can only succeed after the UI-thread pass releases
        // one.
        final Semaphore semaphore = new Semaphore(0);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (View view : viewInfoViews) {
                        updateViewInfo(view, viewInfoMap.get(view));
                    }

                    for (View view : scrollViews) {
                        updateViewInfo(view, scrollViewInfoMap.get(view));
                    }

                    semaphore.release();
                } catch (Exception | OutOfMemoryError e) {
                    Logger2.error(TAG, "Failed to add view state.", e);
                }
            }
        });


        try {
            semaphore.tryAcquire(25, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Lazily computed as round(2 × density) from the shared context; e.g. density 2.75 gives 5.5,
     * rounded to 6 px.
     */
    private int getScrollThreshold() {
        if (minScrollDeltaPx == null) {
            initDensityValues(Jalvibex2.getInstance().getContext());
        }

        return minScrollDeltaPx;
    }

    /**
     * Lazily computed as round(85 × density); e.g. density 2.75 gives 233.75, rounded to 234 px.
     */
    private int getKeyboardOffset() {
        if (keyboardOffsetPx == null) {
            initDensityValues(Jalvibex2.getInstance().getContext());
        }

        return keyboardOffsetPx;
    }

    /**
     * Decides whether handleEditTextLayout subtracts the keyboard offset: false without a monitor,
     * true outside multi-window mode, and otherwise true unless the newest rectangle of the first
     * root history returned by the map is in the Top state; missing histories or rectangles also
     * give true.
     */
    private boolean isMultiWindowNotTop() {
        MultiWindowMonitor enabledFeatures = Jalvibex2.getInstance().getMultiWindowMonitor();
        if (enabledFeatures == null) {
            return false;
        }

        if (!enabledFeatures.isInMultiWindowMode()) {
            return true;
        }

        Collection<RectHistory> records;

        synchronized (lock) {
            records = viewToInfoMap.values();
        }

        if (records.size() == 0) {
            return true;
        }

        RectHistory h = records.iterator().next();

        if (h == null || h.getRects().size() == 0) {
            return true;
        }

        RectEntry e = h.getRects().get(h.getRects().size() - 1);

        if (e == null || e.value == null) {
            return true;
        }

        return MultiWindowState.get(e.value) != MultiWindowState.Top;
    }

    /**
     * App-bar offset changes are posted, mapped back to the scroll container whose entry holds
     * that app bar, and ignored when they differ from the stored offset by less than the
     * threshold; e.g. stored -100, new -104, threshold 6 gives 4 < 6, so nothing is updated.
     */
    private void initOffsetMonitor() {
        AppBarOffsetListener.OffsetCallback offsetCallback = new AppBarOffsetListener.OffsetCallback() {
            @Override
            public void onAppBarOffset(final View appBarLayout, final int verticalOffset) {
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (lock) {
                                View view = findScrollViewByInfo(appBarLayout);

                                if (view == null) {
                                    return;
                                }

                                ViewEntry info = scrollViewInfoMap.get(view);

                                if (info.index != null && Math.abs(info.index - verticalOffset) < getScrollThreshold()) {
                                    return;
                                }

                                info.index = verticalOffset;

                                // The container and every record anchored to it are re-measured,
                                // since moving the app bar shifts them on screen.
                                updateViewInfo(view, info);

                                for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                                    if (e.getValue().getView() != view) {
                                        continue;
                                    }

                                    updateViewInfo(e.getKey(), e.getValue());
                                }
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            Logger2.error(TAG, "Failed to handle offset changed event.", e);
                        }
                    }
                });
            }
        };

        offsetMonitor = new AppBarOffsetListener(offsetCallback, SupportViewUtils.APP_BAR_CONFIG);
    }

    /*
     * View states
     */

    public boolean hasPendingViews() {
        // True when any record lacks the redraw flag; in this file only registerActivity creates
        // records with that flag, so this reports views registered by other means.
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (!e.getValue().isRedrawRequested()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * True when any web view tracker reports isScrollStartDue for the given time.
     */
    public boolean hasEditStateSince(long time) {
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (!(e.getValue() instanceof ViewVisibilityTracker) || !((ViewVisibilityTracker) e.getValue()).isScrollStartDue(time)) {
                    continue;
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Web view trackers count only when shown or last stamped at or after time, and when
     * isPressDue(time) also holds.
     */
    public boolean hasVisibleStateSince(long time) {
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (!(e.getValue() instanceof ViewVisibilityTracker) || (!e.getKey().isShown() && e.getValue().timestamp < time) || !((ViewVisibilityTracker) e.getValue()).isPressDue(time)) {
                    continue;
                }

                return true;
            }

            return false;
        }
    }

    private void refreshScrollViewState(View anchor) {
        // Only acts in multi-window mode, re-recording the root view of the anchor's record so its
        // history follows layout changes.
        MultiWindowMonitor enabledFeatures = Jalvibex2.getInstance().getMultiWindowMonitor();
        if (enabledFeatures == null) {
            return;
        }

        if (!enabledFeatures.isInMultiWindowMode()) {
            return;
        }

        View rootView;
        RectHistory history;

        synchronized (lock) {
            WindowRecord info = viewInfoMap.get(anchor);

            if (info == null) {
                return;
            }

            rootView = info.getRootView();

            if (rootView == null) {
                return;
            }

            history = viewToInfoMap.get(rootView);

            if (history == null) {
                return;
            }
        }

        updateViewInfo(rootView, history);
    }

    public boolean hasKeyboardHiddenSince(long time) {
        // Inclusive: a hide stamped exactly at time counts.
        return keyboardHideTime != null &&
                keyboardHideTime >= time;
    }

    public void removeExcludedRect(Rect rect) {
        // Matches stored entries with Rect.equals; stored entries were normalized when added, and
        // the argument is compared as given.
        if (rect == null) {
            return;
        }

        synchronized (excludedRects) {
            int index = indexOfRect(excludedRects, rect);

            if (index < 0) {
                return;
            }

            excludedRects.remove(index);
        }
    }

    private int indexOfRect(ArrayList<Rect> rects, Rect needle) {
        // Linear search by Rect.equals; -1 when the list is null or has no equal rectangle.
        if (rects == null) {
            return -1;
        }

        for (int i = 0; i < rects.size(); i++) {
            if (rects.get(i).equals(needle)) {
                return i;
            }
        }

        return -1;
    }

    public boolean hasVisiblePendingViews() {
        // Like hasPendingViews, but only shown views count.
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (e.getKey().isShown() && !e.getValue().isRedrawRequested()) {
                    return true;
                }
            }

            return false;
        }
    }

    private void setLastUpdateTime(long value) {
        synchronized (timeLock) {
            lastUpdateTime = value;
        }
    }

    /**
     * Reverse lookup from an app bar to the scroll container whose entry points at it; linear over
     * scrollViewInfoMap, and called under lock.
     */
    private View findScrollViewByInfo(View info) {
        for (Map.Entry<View, ViewEntry> p : scrollViewInfoMap.entrySet()) {
            View v = p.getValue().getView();

            if (v == info) {
                return p.getKey();
            }
        }

        return null;
    }

    /**
     * Builds the view's screen rectangle from its location plus size; e.g. location (40,300) and
     * size 200×80 give (40,300,240,380).
     */
    private Rect getScreenRect(View view) {
        int x, y;

        synchronized (locationBuffer) {
            view.getLocationOnScreen(locationBuffer);
            x = locationBuffer[0];
            y = locationBuffer[1];
        }

        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    /**
     * Normalizes the rectangle, rejects any still inverted after that, and ignores duplicates; the
     * Rect object itself is stored, so later changes the caller makes to it change the stored
     * entry.
     */
    public void addExcludedRect(Rect rect) {
        if (rect == null) {
            return;
        }

        RectUtils.normalize(rect, 0);

        if (rect.top > rect.bottom) {
            Log.w(Jalvibex.TAG, MessageFormat.format("Given {0} has negative height", rect));
            return;
        }

        if (rect.left > rect.right) {
            Log.w(Jalvibex.TAG, MessageFormat.format("Given {0} has negative width", rect));
            return;
        }

        synchronized (excludedRects) {
            int index = indexOfRect(excludedRects, rect);

            if (index >= 0) {
                return;
            }

            excludedRects.add(rect);
        }
    }

    private void registerScrollView(View view) {
        // Removing before adding keeps exactly one registration when the same container is
        // registered again.
        view.removeOnLayoutChangeListener(scrollLayoutListener);
        view.addOnLayoutChangeListener(scrollLayoutListener);

        View appBar = SupportViewUtils.APP_BAR_SUPPORTED ? findScrollParent(view) : null;
        // Each call builds a fresh entry, so a re-registered container starts without a stored
        // scroll position or app-bar offset.
        ViewEntry info = new ViewEntry(new WeakReference<>(appBar));

        if (ViewUtils.isLaidOutSafe(view, false)) {
            Context context = getViewContext(view);
            if (context == null) {
                // Without a context the method returns before the put, so the container is not
                // stored.
                return;
            }

            int orientation = Jalvibex2.getInstance().getDeviceInfoProvider().getOrientation(context);
            info.addRectIfChanged(System.currentTimeMillis(), getScreenRect(view), orientation);
        }

        scrollViewInfoMap.put(view, info);
    }

    /**
     * Measures the soft-keyboard area from the window's visible frame and updates
     * softKeyboardShown, keyboardHideTime and keyboardRects. It runs for EditText views and for
     * records flagged for redraw that aren't overlay windows when the video mode doesn't capture
     * with the keyboard.
     */
    private void handleEditTextLayout(View view) {
        // Computed before taking lock; isMultiWindowNotTop takes lock itself.
        boolean screen = isMultiWindowNotTop();
        WindowRecord r;

        synchronized (lock) {
            r = viewInfoMap.get(view);
        }

        if (r == null) {
            return;
        }

        // video settings may be null
        VideoSettings settings = Jalvibex2.getInstance().getVideoSettings();

        if (settings == null || settings.getVideoMode() == null) {
            return;
        }

        boolean overlay = !settings.getVideoMode().capturesVideoWithKeyboard() && r.isRedrawRequested() && !r.isOverlayWindow(view);

        if (!(view instanceof EditText) && !overlay) {
            return;
        }

        synchronized (keyboardRects) {
            // Old keyboard entries are trimmed with the 300 limit before anything is added.
            EntryTrimmer.INSTANCE.trimOlderThan(keyboardRects, 300);
            Context context = getViewContext(view);
            if (context == null) {
                return;
            }

            DeviceInfoProvider deviceInfoProvider = Jalvibex2.getInstance().getDeviceInfoProvider();
            DisplayMetrics displayMetrics = deviceInfoProvider.getDisplayMetrics(context);

            boolean softWasOpened;

            try {
                view.getWindowVisibleDisplayFrame(windowFrame);
            } catch (Exception e) {
                Logger2.error(TAG, "getWindowVisibleDisplayFrame() method failed.", e);
                return;
            }

            softWasOpened = softKeyboardShown != null && softKeyboardShown;
            this.softKeyboardShown = ViewUtils.isSoftKeyboardShown(displayMetrics, windowFrame);
            long now = System.currentTimeMillis();

            // A shown-to-hidden change only stamps the hide time; every other case, including a
            // keyboard that stays hidden, records an area.
            if (!this.softKeyboardShown && softWasOpened) {
                this.keyboardHideTime = now;
            } else {
                // The area runs from the frame bottom, less the offset when the window isn't on
                // top, to the display bottom; e.g. frame bottom 1500, offset 234, display
                // 1080×2400 gives (0,1266,1080,2400).
                int bottom = windowFrame.bottom;

                if (screen) {
                    bottom -= getKeyboardOffset();
                }

                bottom = Math.max(0, bottom);

                keyboardRect.set(0, bottom, displayMetrics.widthPixels, displayMetrics.heightPixels);

                if (keyboardRects.size() == 0 || !keyboardRect.equals(keyboardRects.get(keyboardRects.size() - 1).value)) {
                    keyboardRects.add(new TimestampedValue<>(new Rect(keyboardRect), now));
                }
            }
        }
    }

    /**
     * Returns a new list holding the same Rect objects, taken under the list's monitor.
     */
    public ArrayList<Rect> getExcludedRects() {
        ArrayList<Rect> rects = new ArrayList<>();

        synchronized (excludedRects) {
            rects.addAll(excludedRects);

            return rects;
        }
    }

    /**
     * True when any record reports isStale for the given time.
     */
    public boolean hasPendingStateSince(long time) {
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (e.getValue().isStale(time)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * True when any record reports isExcluded for the given time.
     */
    public boolean hasFocusStateSince(long time) {
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (e.getValue().isExcluded(time)) {
                    return true;
                }
            }

            return false;
        }
    }

    private boolean isInContainerView(View view) {
        // Gated on a support flag so the window search only runs when that view type exists.
        if (!SupportViewUtils.SUSPENDING_VIEW_AVAILABLE) {
            return false;
        }

        return hasMatchingViewInWindow(view, containerFilter);
    }

    private boolean isInViewFilter(View view) {
        // Gated on a support flag so the window search only runs when that view type exists.
        if (!SupportViewUtils.HIDING_VIEW_AVAILABLE) {
            return false;
        }

        return hasMatchingViewInWindow(view, viewFilter);
    }

    /**
     * With redrawOnly set, only a record flagged for redraw is removed. Removing a record without
     * that flag from a ViewGroup also removes the records anchored to it, such as edit texts added
     * by registerEditTexts.
     */
    public void removeViewInfo(View view, boolean redrawOnly) {
        if (view == null) {
            return;
        }

        synchronized (lock) {
            WindowRecord state = viewInfoMap.get(view);

            if (redrawOnly && (state == null || !state.isRedrawRequested())) {
                return;
            }

            viewInfoMap.remove(view);

            if (state != null && !state.isRedrawRequested() && view instanceof ViewGroup) {
                // Anchored children are collected first and removed afterwards, so the map isn't
                // changed while it is being iterated.
                ArrayList<View> childList = new ArrayList<>();

                for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                    View child = e.getKey();
                    View parent = e.getValue().anchorRef == null ? null : e.getValue().anchorRef.get();

                    if (parent == view) {
                        childList.add(child);
                    }
                }

                for (View child : childList) {
                    viewInfoMap.remove(child);
                }
            }
        }

        // Done outside lock, and even when no record existed.
        view.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Shown views get a fresh timestamp; views not shown are still re-measured when their record
     * reports an overlay window.
     */
    public void refreshViewStates() {
        long time = System.currentTimeMillis();

        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                View view = e.getKey();
                boolean overlay = view.isShown();

                if (!overlay && !e.getValue().isOverlayWindow(view)) {
                    continue;
                }

                if (overlay) {
                    e.getValue().timestamp = time;
                }

                updateViewInfo(view, e.getValue());
            }
        }
    }

    /**
     * Every call replaces the root's history with a new one, seeded with the current rectangle
     * once the root is laid out.
     */
    private void registerViewInfo(View view) {
        RectHistory history = new RectHistory();

        viewToInfoMap.put(view, history);

        if (ViewUtils.isLaidOutSafe(view, false)) {
            Context context = getViewContext(view);
            if (context == null) {
                return;
            }

            int orientation = Jalvibex2.getInstance().getDeviceInfoProvider().getOrientation(context);
            history.addRectIfChanged(System.currentTimeMillis(), getScreenRect(view), orientation);
        }
    }

    /**
     * The handler is created on first use and reused.
     */
    public void onAjaxEvent(String action) {
        if (ajaxHandler == null) {
            ajaxHandler = new NetworkJsListener();
        }

        ajaxHandler.onAjaxNetworkEvent(action);
    }

    /**
     * Prefers the shared context and falls back to the view's own, so it is null only when both
     * are.
     */
    private Context getViewContext(View view) {
        Context context = Jalvibex2.getInstance().getContext();

        return context == null ? view.getContext() : context;
    }

    public void clearExcludedRects() {
        synchronized (excludedRects) {
            excludedRects.clear();
        }
    }

    /*
     * Js calls
     */
    private boolean isPendingWebView(View v) {
        // True when the web view already has a tracker that reports it isn't tracking this view;
        // registerWebView then skips it.
        synchronized (lock) {
            WindowRecord info = viewInfoMap.get(v);
            return info instanceof ViewVisibilityTracker && !info.isTrackedView(v);
        }
    }

    private View findScrollParent(View view) {
        // only the starting view is checked for being a scrolling container
        if (!SupportViewUtils.isScrollingContainer(view)) {
            return null;
        }

        View current = view;

        // Each level checks the current view's parent's children, the current view included, and
        // the first app bar found is bound to offsetMonitor and returned; reaching a non-View
        // parent returns null.
        while (true) {
            ViewParent parent = current.getParent();

            if (!(parent instanceof View)) {
                return null;
            }

            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); ++i) {
                View child = ((ViewGroup) parent).getChildAt(i);

                if (SupportViewUtils.isAppBar(child)) {
                    offsetMonitor.bindView(child);
                    return child;
                }
            }

            current = (View) parent;
        }
    }

    /*
     * Registrations
     */

    public void registerView(View rootView, boolean fullScreen) {
        // Registers as a regular record, not flagged for redraw.
        createViewInfo(rootView, false, false, fullScreen);
    }

    /**
     * Builds or replaces the record for a view. Records not flagged for redraw also get their
     * scroll container registered, their hidden and suspended flags, and their root history.
     * Listeners are attached outside lock, and descendant EditTexts are registered with this view
     * as anchor.
     */
    private WindowRecord createViewInfo(View view, boolean isWebView, boolean isRedraw, boolean fullScreen) {
        if (view == null) {
            return null;
        }

        WindowRecord info;
        View scrollContainer = null;
        View rootView = null;
        boolean hiddenFlag = false;
        boolean suspendedFlag = false;

        synchronized (lock) {
            // Density values come from the first view's own context when they haven't been set
            // yet.
            if (minScrollDeltaPx == null) {
                initDensityValues(view.getContext());
            }

            // Records flagged for redraw keep a null scroll container and root view, so scroll and
            // root lookups skip them later.
            if (!isRedraw) {
                scrollContainer = findScrollAncestor(view);

                if (scrollContainer != null) {
                    registerScrollView(scrollContainer);
                }

                hiddenFlag = isInViewFilter(view);
                suspendedFlag = isInContainerView(view);
                rootView = view.getRootView();

                registerViewInfo(rootView);
            }

            WindowRecord old = viewInfoMap.get(view);

            if (isWebView) {
                info = new ViewVisibilityTracker(scrollContainer, rootView, view);
            } else {
                info = new WindowRecord(scrollContainer, rootView, fullScreen);
            }

            info.setRedrawRequested(isRedraw);
            info.hidden = hiddenFlag;
            info.suspended = suspendedFlag;

            // A plain record replaced by a web view tracker makes the tracker use its full list.
            if (old != null && !(old instanceof ViewVisibilityTracker) && info instanceof ViewVisibilityTracker) {
                ((ViewVisibilityTracker) info).setForceFullList(true);
            }

            info.editKind = EditTextKind.classify(view, isWebView);

            // Remove-then-add keeps a single focus listener per view tree when several edit views
            // share it.
            if (info.editKind != EditTextKind.None) {
                view.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
                view.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
            }

            viewInfoMap.put(view, info);

            // The initial rectangle is added unconditionally, and ignoreTimestamp starts from
            // whether the view holds focus.
            if (ViewUtils.isLaidOutSafe(view, false)) {
                Context context = getViewContext(view);
                if (context == null) {
                    // Returning here skips attaching the layout and scroll listeners.
                    return info;
                }

                int orientation = Jalvibex2.getInstance().getDeviceInfoProvider().getOrientation(context);
                info.addRect(new RectEntry(System.currentTimeMillis(), getScreenRect(view), orientation));
                info.ignoreTimestamp = view.hasFocus();
            }
        }

        view.removeOnLayoutChangeListener(layoutChangeListener);
        view.addOnLayoutChangeListener(layoutChangeListener);
        view.getViewTreeObserver().removeOnScrollChangedListener(scrollChangeListener);
        view.getViewTreeObserver().addOnScrollChangedListener(scrollChangeListener);

        if (!isRedraw) {
            // For an EditText this call returns at once, since it isn't a ViewGroup.
            registerEditTexts(view, view, fullScreen);
        }

        return info;
    }

    /**
     * True when any record is shown or was stamped after timeSince.
     */
    public boolean hasBufferedState(long timeSince) {
        return hasMatchingViewState(timeSince, null);
    }

    /**
     * Appends the view's current screen rectangle to its history. Empty rectangles are dropped
     * before the history is touched, histories are trimmed with 1000 for web view trackers and 300
     * otherwise, and inactive records are widened to full screen width; e.g. (100,400,500,600) on
     * a 1080-wide screen becomes (0,400,1080,600).
     */
    private void updateViewInfo(View view, RectHistory info) {
        long now = System.currentTimeMillis();
        int screenX, screenY;

        synchronized (locationBuffer) {
            view.getLocationOnScreen(locationBuffer);
            screenX = locationBuffer[0];
            screenY = locationBuffer[1];
        }

        Rect rect = new Rect(screenX, screenY, screenX + view.getWidth(), screenY + view.getHeight());

        if (RectUtils.isEmpty(rect)) {
            return;
        }

        synchronized (lock) {
            if (info == null) {
                Logger2.debug(TAG, "viewToInfoMap doesn't contain view");
                return;
            }

            EntryTrimmer.INSTANCE.trimOlderThan(info, info instanceof ViewVisibilityTracker ? 1000 : 300);
            Context context = getViewContext(view);
            if (context == null) {
                return;
            }

            DeviceInfoProvider deviceInfoProvider = Jalvibex2.getInstance().getDeviceInfoProvider();
            int orientation = deviceInfoProvider.getOrientation(context);

            if (info instanceof WindowRecord && !((WindowRecord) info).isActive()) {
                rect.left = 0;
                rect.right = deviceInfoProvider.getScreenWidth(context);
            }

            info.addRectIfChanged(now, rect, orientation);
        }
    }

    /**
     * Picks the start of the period to read for a record: to−1000 for web view trackers, to−1300
     * for overlay windows, and otherwise to−1000 while in multi-window mode and for 1000 ms after
     * it, else since. E.g. to=10000 and multi-window mode last seen 400 ms ago gives 9000; 1500 ms
     * ago gives since.
     */
    private long computeStateTime(View view, WindowRecord info, long since, long to) {
        if (info instanceof ViewVisibilityTracker) {
            return to - 1000;
        }

        if (info.isOverlayWindow(view)) {
            return to - 1300;
        }

        long now = System.currentTimeMillis();
        // The multi-window monitor may be missing, which counts as not in multi-window mode.
        MultiWindowMonitor monitor = Jalvibex2.getInstance().getMultiWindowMonitor();
        boolean multiWindowMode = monitor != null && monitor.isInMultiWindowMode();

        if (multiWindowMode) {
            setLastUpdateTime(now);
        }

        long timeSince = now - getLastUpdateTime();

        if (timeSince < 1000) {
            return to - 1000;
        } else {
            return since;
        }
    }

    /**
     * Adds keyboard areas from the period stamped with to, skipped for orientation value 2, with
     * no records, or when the input method isn't active and the keyboard wasn't hidden at or after
     * since.
     */
    private void addKeyboardRects(long since, long to, int orientation, List<RectEntry> states) {
        if (orientation == 2) {
            return;
        }

        if (viewInfoMap.size() == 0) {
            return;
        }

        boolean justClosed = keyboardHideTime != null && keyboardHideTime >= since;
        InputMethodManager m = (InputMethodManager) Jalvibex2.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (m == null) {
            return;
        }

        if (!m.isActive() && !justClosed) {
            return;
        }

        Boolean softKeyboardOpened = this.softKeyboardShown;
        // Range collection is told to use the close time when the keyboard is shown or was just
        // hidden.
        List<Rect> result = getKeyboardRects(since, to, (softKeyboardOpened != null && softKeyboardOpened) || justClosed);

        for (Rect rect : result) {
            states.add(new RectEntry(to, rect, orientation));
        }
    }

    /**
     * Collects in-range entries under the list's monitor, then converts them to plain rectangles.
     */
    private List<Rect> getKeyboardRects(long since, long to, boolean closeTime) {
        List<Rect> result;

        synchronized (keyboardRects) {
            result = TimestampedValue.collectInRange(keyboardRects, since, to, closeTime);
        }

        return RectUtils.toRectList(result);
    }

    /**
     * True when any web view tracker is shown or was stamped after time.
     */
    public boolean hasVisibleEditSince(long time) {
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (!(e.getValue() instanceof ViewVisibilityTracker) || (!e.getKey().isShown() && e.getValue().timestamp <= time)) {
                    continue;
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Forwards to the first WebView entry the map yields, so with several web views only one
     * receives it.
     */
    public void onFocusChangedEvent(String action) {
        Map.Entry<View, WindowRecord> p = findWebViewEntry();

        if (p == null || !(p.getValue() instanceof ViewVisibilityTracker)) {
            return;
        }

        ((ViewVisibilityTracker) p.getValue()).getWebListener().onFocusChanged(action);
    }

    /**
     * Returns the first entry keyed by a WebView in map iteration order, or null; the entry is
     * used after lock is released.
     */
    private Map.Entry<View, WindowRecord> findWebViewEntry() {
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (!(e.getKey() instanceof WebView)) {
                    continue;
                }

                return e;
            }

            return null;
        }
    }

    /**
     * Leaves both values unset when the context is null.
     */
    private void initDensityValues(Context context) {
        if (context == null) {
            return;
        }

        DeviceInfoProvider infoProvider = Jalvibex2.getInstance().getDeviceInfoProvider();
        DisplayMetrics displayMetrics = infoProvider.getDisplayMetrics(context);

        minScrollDeltaPx = Math.round(displayMetrics.density * 2f);
        keyboardOffsetPx = Math.round(displayMetrics.density * 85f);
    }

    /**
     * Unions the view's rectangles within the period, reading its root history; null when there is
     * no history, no context or no rectangle in range.
     */
    private Rect getViewRectForPeriod(View scrollContainer, long since, long to) {
        if (scrollContainer == null) {
            return null;
        }

        RectHistory history = viewToInfoMap.get(scrollContainer);

        if (history == null) {
            Logger2.debug(TAG, "mScrollViewToInfoMap doesn't contain view in getViewStatesForPeriod()");
            return null;
        }

        Context context = getViewContext(scrollContainer);
        if (context == null) {
            return null;
        }

        int orientation = Jalvibex2.getInstance().getDeviceInfoProvider().getOrientation(context);

        tempStates.clear();
        RectEntry.computeCaptureRects(history.getRects(), null, null, since, to, orientation, tempStates);

        if (tempStates.size() == 0) {
            return null;
        }

        return RectEntry.unionRects(tempStates);
    }

    /**
     * Depth-first: every descendant EditText gets its own record anchored to the given view, and
     * EditTexts are not searched further.
     */
    private void registerEditTexts(View view, View anchor, boolean fullScreen) {
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup group = (ViewGroup) view;

        for (int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);

            if (child instanceof EditText) {
                WindowRecord rect = createViewInfo(child, false, false, fullScreen);
                rect.anchorRef = new WeakReference<>(anchor);
            } else if (child instanceof ViewGroup) {
                registerEditTexts(child, anchor, fullScreen);
            }
        }
    }

    /**
     * Ignores null and web views already marked pending, then hands the new tracker to the web
     * view manager.
     */
    public void registerWebView(WebView webView) {
        if (webView == null) {
            return;
        }

        if (isPendingWebView(webView)) {
            return;
        }

        ViewVisibilityTracker visibilityTracker = (ViewVisibilityTracker) createViewInfo(webView, true, false, false);

        if (visibilityTracker == null) {
            return;
        }

        Jalvibex2.getInstance().getWebViewManager().register(webView, visibilityTracker);
    }

    /**
     * Walks the layout XML and registers every element marked jalvibex_secure whose android:id
     * resolves to a numeric resource id found in the activity. The loop runs until the END_TAG at
     * depth 1, the closing tag of the root element. Returns false only when parsing throws.
     */
    public boolean markSecureViewsInLayout(int layoutId, Activity activity) {
        try {
            XmlResourceParser parser = activity.getResources().getLayout(layoutId);

            // Stops at the END_TAG at depth 1; every other event either continues or is examined
            // as a START_TAG.
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != 1) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (!XmlUtils.getBooleanAttribute(activity, parser, "jalvibex_secure", false)) {
                    continue;
                }

                String androidId = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "id");

                if (androidId == null) {
                    continue;
                }

                // Only ids that are plain digits after the first "@" is removed pass; e.g. "@123"
                // becomes "123", while "@+id/name" becomes "+id/name" and is skipped.
                androidId = androidId.replaceFirst("@", "");

                if (!NumberUtils.isDigits(androidId)) {
                    continue;
                }

                Integer id = Integer.parseInt(androidId);

                if (id == 0) {
                    continue;
                }

                View view = activity.findViewById(id);

                if (view == null) {
                    continue;
                }

                // The fullScreen flag comes from whether the view class's package is special to
                // ViewHierarchyHooker.
                registerView(view, ViewHierarchyHooker.isSpecialPackage(view.getClass().getPackage()));
            }

            // The parser is closed once the whole layout has been walked.
            XmlUtils.close(parser);
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to parse layout", e);
            return false;
        }

        return true;
    }

    /**
     * Removes the record, any records anchored to it, and the layout listener.
     */
    public void unregisterView(View view) {
        removeViewInfo(view, false);
    }

    /**
     * True when some record not flagged for redraw belongs to a view created with exactly this
     * context.
     */
    public boolean hasViewsInContext(Context context) {
        if (context == null) {
            return false;
        }

        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> entry : viewInfoMap.entrySet()) {
                if (entry.getKey().getContext() != context || entry.getValue().isRedrawRequested()) {
                    continue;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * A null overlay matches every record; otherwise only records whose overlay state equals it. A
     * match also needs the view shown or stamped after timeSince.
     */
    private boolean hasMatchingViewState(final long timeSince, Boolean overlay) {
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                if (overlay != null && overlay != e.getValue().isOverlayWindow(e.getKey())) {
                    continue;
                }

                if (!e.getKey().isShown() && e.getValue().timestamp <= timeSince) {
                    continue;
                }

                return true;
            }

            return false;
        }
    }

    /**
     * True when a record not flagged for redraw has the requested overlay state.
     */
    public boolean hasViewsMatching(boolean overlay) {
        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> entry : viewInfoMap.entrySet()) {
                if (entry.getValue().isRedrawRequested()) {
                    continue;
                }

                if (overlay == entry.getValue().isOverlayWindow(entry.getKey())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the regions to cover for [since, to]. Any step reporting WholeScreen returns at once
     * with no rectangles; otherwise view, multi-window, optional keyboard and excluded rectangles
     * are returned together, with Rects as the mode.
     */
    public ViewStateResult buildViewStates(long since, long to, int initialMode, boolean closeTime) {
        CaptureMode mode = CaptureMode.None;

        // Brings recently laid-out views up to date first, which can block for up to 25 ms.
        updateVisibleViewStates();

        ArrayList<RectEntry> result = new ArrayList<>();
        viewRectCache.clear();
        // Real display metrics are used for the multi-window and whole-screen checks.
        DisplayMetrics dm = Jalvibex2.getInstance().getDeviceInfoProvider().getRealDisplayMetrics(Jalvibex2.getInstance().getContext());

        synchronized (lock) {
            for (Map.Entry<View, WindowRecord> e : viewInfoMap.entrySet()) {
                WindowRecord info = e.getValue();

                // Records flagged for redraw (activity decor views) are only used by
                // collectMultiWindowRects.
                if (info.isRedrawRequested()) {
                    continue;
                }

                long start = computeStateTime(e.getKey(), info, since, to);

                // Shown views are stamped; a hidden view is skipped once it was last seen longer
                // ago than the period; e.g. a 1000 ms period and a view last stamped 1500 ms ago
                // is skipped.
                if (e.getKey().isShown()) {
                    info.timestamp = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - info.timestamp > to - start) {
                    continue;
                }

                if (info.getRects().size() == 0) {
                    continue;
                }

                if (info.ignoreTimestamp == null) {
                    info.ignoreTimestamp = e.getKey().hasFocus();
                }

                // Password fields that aren't valid at the period start add nothing.
                if (info.editKind == EditTextKind.PasswordEdit && !info.isValidAt(start)) {
                    continue;
                }

                // Once one edit record yields Rects no others are asked; records yielding None
                // leave the next edit record to try.
                if (mode == CaptureMode.None && info.editKind != EditTextKind.None) {
                    mode = collectViewRects(e, start, to, initialMode, result);

                    if (mode == CaptureMode.WholeScreen) {
                        return new ViewStateResult(mode, null);
                    }
                }

                Point scroll = getScrollPosition(info.getView(), start, to);
                Rect scrollRect;
                View rootView = info.getRootView();

                // Root union rectangles are cached per root view, so views sharing a root compute
                // it once per call.
                if (rootView != null && viewRectCache.containsKey(rootView)) {
                    scrollRect = viewRectCache.get(rootView);
                } else {
                    scrollRect = getViewRectForPeriod(info.getRootView(), start, to);

                    if (rootView != null && scrollRect != null) {
                        viewRectCache.put(rootView, scrollRect);
                    }
                }

                if (RectEntry.computeCaptureRects(info.getRectList(), scroll, scrollRect, start, to, initialMode, result) == CaptureMode.WholeScreen) {
                    return new ViewStateResult(CaptureMode.WholeScreen, null);
                }
            }

            mode = collectMultiWindowRects(since, to, initialMode, result, dm);

            if (mode == CaptureMode.WholeScreen) {
                return new ViewStateResult(mode, null);
            }

            // Keyboard areas are added only when the caller asks for the close time.
            if (closeTime) {
                addKeyboardRects(since, to, initialMode, result);
            }
        }

        mode = collectRectsOrWholeScreen(result, dm);

        return new ViewStateResult(mode, result);
    }

    public void onViewsUpdatedEvent(String action) {
        Map.Entry<View, WindowRecord> p = findWebViewEntry();

        if (p == null || !(p.getValue() instanceof ViewVisibilityTracker)) {
            return;
        }

        ((ViewVisibilityTracker) p.getValue()).getWebListener().onViewsUpdated(action);
    }

    /**
     * Adds every excluded rectangle, stamped now with orientation 0, and reports WholeScreen when
     * one covers the whole display; e.g. on 1080×2400 both (0,0,1080,2400) and (-10,0,1100,2500)
     * do.
     */
    private CaptureMode collectRectsOrWholeScreen(List<RectEntry> result, DisplayMetrics dm) {
        long now = System.currentTimeMillis();

        synchronized (excludedRects) {
            for (Rect rect : excludedRects) {
                if (rect.left <= 0 && rect.top <= 0 && rect.right >= dm.widthPixels && rect.bottom >= dm.heightPixels) {
                    return CaptureMode.WholeScreen;
                }

                result.add(new RectEntry(now, rect, 0));
            }
        }

        return CaptureMode.Rects;
    }

    /**
     * In multi-window mode only, uses the shown records flagged for redraw: a change of split
     * state within the period gives WholeScreen; otherwise each record's in-range rectangles are
     * intersected, the results combined, and the display area outside them is added when
     * non-empty.
     */
    private CaptureMode collectMultiWindowRects(long since, long to, int orientation, List<RectEntry> states, DisplayMetrics dm) {
        MultiWindowMonitor monitor = Jalvibex2.getInstance().getMultiWindowMonitor();
        boolean multiWindowMode = monitor != null && monitor.isInMultiWindowMode();

        if (!multiWindowMode) {
            return CaptureMode.None;
        }

        multiWindowRects.clear();

        for (Map.Entry<View, WindowRecord> entry : viewInfoMap.entrySet()) {
            WindowRecord info = entry.getValue();

            if (!info.isRedrawRequested() || !entry.getKey().isShown()) {
                continue;
            }

            tempStates.clear();
            RectEntry.computeCaptureRects(info.getRects(), null, null, since, to, orientation, tempStates);

            if (tempStates.size() == 0) {
                continue;
            }

            if (hasMultiWindowChange(tempStates, orientation, dm)) {
                return CaptureMode.WholeScreen;
            }

            Rect r = RectEntry.intersectRects(tempStates);
            multiWindowRects.add(r);
        }

        Rect rect = RectUtils.combine(multiWindowRects);
        RectEntry state = new RectEntry(System.currentTimeMillis(), getMultiWindowRect(rect, orientation, dm), orientation);

        if (!RectUtils.isEmpty(state.value)) {
            states.add(state);

            return CaptureMode.Rects;
        }

        return CaptureMode.None;
    }

    /**
     * Decides the edit-related regions for one record. Outside full screen in video mode V1, or
     * when not valid at since, it yields None; full screen, orientation value 2 or an overlay
     * window yield WholeScreen. Otherwise it adds keyboard areas when the view is being edited or
     * the keyboard just closed.
     */
    private CaptureMode collectViewRects(Map.Entry<View, WindowRecord> entry, long since, final long to, int orientation, List<RectEntry> states) {
        VideoSettings settings = Jalvibex2.getInstance().getVideoSettings();

        if (settings != null && settings.getVideoMode() == InternalVideoMode.V1 && !entry.getValue().fullScreen) {
            return CaptureMode.None;
        }

        if (!entry.getValue().isValidAt(since)) {
            return CaptureMode.None;
        }

        if (entry.getValue().fullScreen || orientation == 2 || entry.getValue().isOverlayWindow(entry.getKey())) {
            return CaptureMode.WholeScreen;
        }

        InputMethodManager m = (InputMethodManager) Jalvibex2.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isError = m != null && m.isActive(entry.getKey());
        boolean isEditText = entry.getValue().editKind == EditTextKind.EditContainer || isError;
        boolean justClosed = keyboardHideTime != null && keyboardHideTime >= since;

        if ((isEditText || justClosed)) {
            // The keyboard is measured again unless it is already known to be hidden.
            if (softKeyboardShown == null || softKeyboardShown) {
                handleEditTextLayout(entry.getKey());
            }

            boolean shown = softKeyboardShown != null && softKeyboardShown;
            if (shown || justClosed) {
                List<Rect> rects = getKeyboardRects(since, to, true);

                for (Rect r : rects) {
                    states.add(new RectEntry(to, r, orientation));
                }

                return CaptureMode.Rects;
            } else if (entry.getValue().editKind == EditTextKind.EditContainer) {
                DeviceInfoProvider infoProvider = Jalvibex2.getInstance().getDeviceInfoProvider();
                DisplayMetrics displayMetrics = infoProvider.getDisplayMetrics(getViewContext(entry.getKey()));

                List<RectEntry> rects = entry.getValue().getRects();

                if (rects.isEmpty()) {
                    return CaptureMode.None;
                }

                int top = rects.get(rects.size() - 1).value.bottom;
                Rect keyboardRect = new Rect(0, top, displayMetrics.widthPixels, displayMetrics.heightPixels);

                states.add(new RectEntry(to, keyboardRect, orientation));

                return CaptureMode.Rects;
            }
        }

        return CaptureMode.None;
    }

    /**
     * Reads the scroll container's rectangles within the period and returns the left/top of the
     * one with the smallest top, in the shared tempPoint; e.g. tops 300, 120 and 200 give the
     * point of the 120 one.
     */
    private Point getScrollPosition(View scrollContainer, long since, long to) {
        if (scrollContainer == null) {
            return null;
        }

        RectHistory history = scrollViewInfoMap.get(scrollContainer);

        if (history == null) {
            Logger2.debug(TAG, "mScrollViewToInfoMap doesn't contain view in getViewStatesForPeriod()");
            return null;
        }

        Context context = getViewContext(scrollContainer);
        if (context == null) {
            return null;
        }

        int orientation = Jalvibex2.getInstance().getDeviceInfoProvider().getOrientation(context);

        tempStates.clear();
        RectEntry.computeCaptureRects(history.getRects(), null, null, since, to, orientation, tempStates);

        if (tempStates.size() == 0) {
            return null;
        }

        Rect scrollRect = getTopmostRect(tempStates);
        tempPoint.y = scrollRect.top;
        tempPoint.x = scrollRect.left;

        return tempPoint;
    }

    /**
     * Needs a non-empty list; on equal tops the earlier entry is kept.
     */
    private Rect getTopmostRect(List<RectEntry> states) {
        Rect minRect = states.get(0).value;

        for (int i = 1; i < states.size(); i++) {
            Rect rect = states.get(i).value;
            if (rect.top < minRect.top) {
                minRect = rect;
            }
        }

        return minRect;
    }

    /*
     * Helpers
     */

    private int chebyshevDistance(int aX, int aY, int bX, int bY) {
        // Largest per-axis difference; e.g. (3,104) against (0,100) gives max(3,4)=4.
        return Math.max(Math.abs(aX - bX), Math.abs(aY - bY));
    }

    /**
     * Registers an activity's decor view once as a record flagged for redraw, skipping ignored
     * activity classes. Those records have no scroll container, root history or edit-text
     * children, and feed collectMultiWindowRects.
     */
    public void registerActivity(Activity activity) {
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return;
        }

        if (Jalvibex2.IGNORED_ACTIVITIES.contains(activity.getClass())) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();

        synchronized (lock) {
            if (viewInfoMap.containsKey(decorView)) {
                return;
            }

            createViewInfo(decorView, false, true, false);
        }
    }
}
