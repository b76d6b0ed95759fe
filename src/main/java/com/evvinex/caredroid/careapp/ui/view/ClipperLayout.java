/*
 * Draws its children through a canvas clipped by a list of path-based regions, so callers can cut
 * areas out of what the layout shows. The add and clear methods change the shared public list and
 * call invalidate, so the next draw pass uses the new set. draw saves the canvas, applies each
 * clip's path with its operator in list order, draws, then restores, so the clipping does not
 * carry over to later drawing on the same canvas. Clip holds a path and an operator,
 * ClipDifference fixes the operator to DIFFERENCE, and RectangleClip fills the path with one
 * rectangle.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of FrameLayout that makes it possible to mask out specific regions.
 *
 * This is helpful for e.g display cut out entities.
 */
public class ClipperLayout extends FrameLayout {

    // ---------------------------------------------------
    // VARIABLES
    // ---------------------------------------------------

    public List<Clip> mClipRegionList = new ArrayList<>();

    // ---------------------------------------------------
    // CONSTRUCTOR
    // ---------------------------------------------------

    public ClipperLayout(Context context) {
        super(context);
    }

    public ClipperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClipperLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // ---------------------------------------------------
    // PUBLIC METHODS
    // ---------------------------------------------------

    public void addClipRegion(Clip clip) {
        // Duplicates are not checked, so adding the same clip twice applies its path twice.
        mClipRegionList.add(clip);
        invalidate();
    }

    public void addClipRegions(List<? extends Clip> clips) {
        mClipRegionList.addAll(clips);
        invalidate();
    }

    public void clearClipRegions() {
        mClipRegionList.clear();
        invalidate();
    }

    // ---------------------------------------------------
    // OVERRIDDEN METHODS
    // ---------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        // Nothing to clip
        if(mClipRegionList.size() == 0) {
            // With an empty list, the save and restore pair is skipped entirely.
            super.draw(canvas);
            return;
        }

        // Saves canvas status, so that clipping can be reset
        canvas.save();

        // Applies clipping regions
        for (Clip clip : mClipRegionList) {
            // Each call combines with the clip already on the canvas. With DIFFERENCE, two
            // rectangles A and B leave the original area minus A and minus B, which removes their
            // union.
            canvas.clipPath(clip.mPath, clip.mOperator);
        }

        // Draws children
        super.draw(canvas);

        // Restores canvas to orignal status
        canvas.restore();
    }

    // ---------------------------------------------------
    // INNER CLASSES
    // ---------------------------------------------------

    public static abstract class Clip {

        /**
         * Clip's own constructor leaves this unset; ClipDifference assigns DIFFERENCE.
         */
        public Region.Op mOperator;
        public Path mPath;

        public Clip() {
            mPath = new Path();
        }

        public Path getPath() {
            return mPath;
        }
    }

    public static abstract class ClipDifference extends Clip {

        public ClipDifference() {
            super();
            mOperator = Region.Op.DIFFERENCE;
        }
    }

    public static class RectangleClip extends ClipDifference {

        public RectF mRect;

        public RectangleClip(int x, int y, int dx, int dy) {
            // dx and dy are width and height, not end coordinates. For example, (10, 20, 30, 40)
            // gives left 10, top 20, right 40, bottom 60.
            this(new RectF(x, y, x + dx, y + dy));
        }

        public RectangleClip(RectF rect) {
            super();
            mRect = rect;
            // The path is built once, here. Changing the RectF returned by getRect afterwards does
            // not move the clip, because the path keeps its own copy of the coordinates.
            mPath.addRect(mRect, Path.Direction.CW);
            mPath.close();
        }

        public RectangleClip(Rect rect) {
            this(new RectF(rect));
        }

        public RectF getRect() {
            return mRect;
        }
    }
}
