/*
 * Rect samples of a window over time, plus the static routines that choose which samples to
 * capture for a period. computeCaptureRects keeps the samples whose interval overlaps the period,
 * or that are pinned, and that are non-empty and on screen. It stamps each kept sample with the
 * pointer and screen bounds through applyPointAndRect. When capturing other windows is enabled,
 * applyMultiWindowState adjusts each sample and can turn the whole result into WholeScreen.
 * collectRectsForWindow then narrows the kept samples to the newest run belonging to the requested
 * window.
 */
package com.jalvibex.library.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.data.MultiWindowState;
import com.jalvibex.library.util.NumberUtils2;
import com.jalvibex.library.util.RectUtils;
import com.jalvibex.library.util.gui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RectEntry
        extends TimestampedValue<Rect>
{

    /** Right bound of the screen rect, set only when window bounds are applied */
    public Integer clipRight;
    /** Bottom bound of the screen rect, set only when window bounds are applied */
    public Integer clipBottom;
    /**
     * Set by applyMultiWindowState for the Left state, after the rect's left edge has been moved
     * to the screen rect's left.
     */
    public boolean                   leftAligned;
    /** If true, the rect is taken regardless of the requested time range */
    public boolean                   pinned;
    /**
     * Pointer coordinates copied from the actual point by applyPointAndRect, or null when no point
     * was given.
     */
    public Integer                   pointY;
    public Integer pointX;
    /**
     * Set only for the Top multi-window state, and cleared at the start of each
     * applyMultiWindowState call.
     */
    public Integer toolbarHeight;
    public final int                windowId;

    public RectEntry( long timestamp, Rect value, int windowId )
    {
        super( value, timestamp );
        this.windowId = windowId;
    }

    /**
     * Needs a non-empty list and works on a copy of the first rect, so the entries are not
     * changed. Disjoint rects collapse to zero size: [0,0,10,10] and [20,20,30,30] give right
     * min(30,10)=10, which is raised to left 20, so the result is [20,20,20,20].
     */
    public static Rect intersectRects( List<RectEntry> rects )
    {
        Rect result = new Rect( rects.get( 0 ).value );
        for ( int i = 1; i < rects.size(); i++ )
        {
            Rect current = rects.get( i ).value;
            result.left = Math.max( current.left, result.left );
            result.top = Math.max( current.top, result.top );
            result.right = Math.min( current.right, result.right );
            result.bottom = Math.min( current.bottom, result.bottom );
        }
        result.right = Math.max( result.left, result.right );
        result.bottom = Math.max( result.top, result.bottom );
        return result;
    }

    @Override
    public long getTimestamp()
    {
        return super.getTimestamp();
    }

    /**
     * Union rects
     */
    public static Rect unionRects( List<RectEntry> rects )
    {
        // Needs a non-empty list and works on a copy of the first rect; the result is the bounding
        // box of all the rects.
        Rect result = new Rect( rects.get( 0 ).value );
        for ( int i = 1; i < rects.size(); i++ )
        {
            Rect current = rects.get( i ).value;
            result.left = Math.min( current.left, result.left );
            result.top = Math.min( current.top, result.top );
            result.right = Math.max( current.right, result.right );
            result.bottom = Math.max( current.bottom, result.bottom );
        }
        return result;
    }

    /**
     * Collect capture points and rects for the selected window and for the given time
     */
    public static CaptureMode computeCaptureRects(
            List<RectEntry> windowCaptureRects,
            Point actualPoint,
            Rect actualScreenRect,
            long periodStart,
            long periodEnd,
            int windowId,
            List<RectEntry> outRects
    )
    {
        // An empty history captures nothing. A single sample skips the loop and is handled only as
        // the last sample below.
        if ( windowCaptureRects.size() == 0 )
        {
            return CaptureMode.None;
        }
        // Whether the screen rect bounds and multi-window state are applied to the rects
        boolean includeWindowBounds = Jalvibex2.getInstance().getCaptureSettings().isCaptureOtherWindowsEnabled();

        DisplayMetrics displayMetrics =

                Jalvibex2.getInstance().getDisplayHelper().getDisplayMetrics( Jalvibex2.getInstance().getContext() );
        ArrayList<RectEntry> visibleRects = new ArrayList<RectEntry>();

        // Each sample holds from its own timestamp until the next sample's, so the loop checks
        // pairs. The last sample, whose interval has no end, is left to the code after the loop.
        for ( int i = 1; i < windowCaptureRects.size(); i++ )
        {
            RectEntry currentRect = windowCaptureRects.get( i - 1 );
            boolean inRange = NumberUtils2.rangesIntersect(
                    currentRect.getTimestamp(),
                    windowCaptureRects.get( i ).getTimestamp(),
                    periodStart,
                    periodEnd
            ) || currentRect.pinned;

            if ( !inRange || RectUtils.isEmpty( currentRect.value )
                      || !RectUtils.isOnScreen( displayMetrics, currentRect.value ) )
            {
                continue;
            }

            // Stamping happens before the multi-window check, so the sample is changed even when
            // the call then returns WholeScreen.
            applyPointAndRect( currentRect, actualPoint, actualScreenRect, includeWindowBounds );

            if ( includeWindowBounds )
            {

                CaptureMode result = applyMultiWindowState( currentRect, actualScreenRect, windowId, displayMetrics );
                if ( result == CaptureMode.WholeScreen )
                {
                    // A single sample in the Bottom or Right state makes the whole call return
                    // WholeScreen, and outRects is left unfilled.
                    return result;
                }
            }
            visibleRects.add( currentRect );
        }
        // The last sample is kept whenever it is non-empty and on screen, with no time-range
        // check.
        RectEntry lastSample = windowCaptureRects.get( windowCaptureRects.size() - 1 );
        if ( !RectUtils.isEmpty( lastSample.value )
                 && RectUtils.isOnScreen( displayMetrics, lastSample.value ) )
        {
            applyPointAndRect( lastSample, actualPoint, actualScreenRect, includeWindowBounds );
            if ( includeWindowBounds )
            {
                CaptureMode result = applyMultiWindowState( lastSample, actualScreenRect, windowId, displayMetrics );
                if ( result == CaptureMode.WholeScreen )
                {
                    return result;
                }
            }
            visibleRects.add( lastSample );
        }

        // Only the newest consecutive run of samples for windowId is passed on, newest first.
        collectRectsForWindow( visibleRects, outRects, windowId );

        return CaptureMode.Rects;
    }

    /**
     * Clip bounds are copied only when includeRightBound is true and a screen rect is given;
     * otherwise they are set to null.
     */
    public static void applyPointAndRect(
            RectEntry current,
            Point point,
            Rect screenRect,
            boolean includeRightBound
    )
    {
        current.pointY = point == null ? null : point.y;
        current.pointX = point == null ? null : point.x;
        current.clipBottom = screenRect == null || !includeRightBound ? null : screenRect.bottom;
        current.clipRight = screenRect == null || !includeRightBound ? null : screenRect.right;
    }

    public static CaptureMode applyMultiWindowState(
            RectEntry current,
            Rect actualScreenRect,
            int windowId,
            DisplayMetrics displayMetrics
    )
    {
        // 45 dp converted to pixels for the current display density.
        final int defaultSystemBarSize = ViewUtils.dipsToPixels( Jalvibex2.getInstance().getContext(), 45 );
        current.toolbarHeight = null;
        current.leftAligned = false;

        if ( actualScreenRect == null )
        {
            return CaptureMode.Rects;
        }

        MultiWindowState state = MultiWindowState.get( actualScreenRect, windowId, displayMetrics );
        // Other states leave the sample as it is and return Rects. Top and Left change the entry
        // in place.
        switch ( state )
        {
        case Bottom:
            return CaptureMode.WholeScreen;
        case Top:
            current.toolbarHeight = defaultSystemBarSize;
            break;
        case Left:
            // Changes the Rect object held by the entry, which is the same object stored in the
            // history list it came from.
            current.value.left = actualScreenRect.left;
            current.leftAligned = true;
            break;
        case Right:
            return CaptureMode.WholeScreen;
        }
        return CaptureMode.Rects;
    }

    /**
     * Collect capture rects relevant to the given window id
     */
    public static void collectRectsForWindow( List<RectEntry> allRects, List<RectEntry> relevantRects, int windowId )
    {
        // Scans back from the end past other windows' entries, then collects the block for
        // windowId in reverse. For windows [1,2,2,3] and windowId 2, it yields the entries at
        // positions 2 then 1; earlier entries for 2 cut off by another window are ignored.
        int index = allRects.size() - 1;
        while ( index >= 0 && allRects.get( index ).windowId != windowId )
        {
            index--;
        }
        while ( index >= 0 && allRects.get( index ).windowId == windowId )
        {
            relevantRects.add( allRects.get( index ) );
            index--;
        }
    }

}
