/*
 * Draws the medication-bottle scanning overlay over the camera preview. finishInit must run before
 * drawing. It projects the host's two portrait regions of interest from camera space to screen
 * space and derives the bottle bounds, a clip rectangle and the top of the guide lines. onDraw
 * then paints a vertical guide through the center of each projected region. When enabled, it also
 * paints the cylinder edges from the latest EdgesScanResult. refreshState and onDraw share the
 * mFinishedToDraw flag, so new results trigger at most one redraw request per completed frame.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import app.util.SharedHelpers;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.EdgesFilterStep;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.carevision.CareVision;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;


public final class MedicationScanFinderView extends ViewFinderView {
    public static final boolean DRAW_ROI_REGIONS = false;
    public static final boolean DISPLAY_BOTTLE = false;

    public final static int ROI_EDGE_LINE_WIDTH = 24;
    public final static int ROI_EDGE_LINE_ARROW_SHIFT = 24;
    public final static int ROI_EDGE_OUTLINE_LINE_WIDTH = 2;

    public Rect mRoiLeft;
    public Rect mRoiRight;

    /**
     * Screen-space copies of the two ROIs, filled in finishInit and read by onDraw; they stay
     * empty until then.
     */
    public final Rect mProjectedRoiLeft = new Rect();
    public final Rect mProjectedRoiRight = new Rect();

    public boolean mInit;
    public boolean mDrawEdges;

    public Rect mScreenRect;
    public PointF mProjection;
    public EdgesFilterStep.EdgesScanResult mResult;
    public Paint mRoiPaint;
    public Paint mRoiDebugPaint;
    public Paint mEdgesPaint;

    public LinkedList<ClipperLayout.ClipDifference> mClipList = new LinkedList<>();

    public float mBottleCylinderTop = 0;

    public RectF mBottleBound = new RectF();

    public Rect mLocalCameraRect = new Rect();

    /**
     * Starts false, so refreshState requests no redraw until onDraw has completed once.
     */
    public AtomicBoolean mFinishedToDraw = new AtomicBoolean();

    public MedicationScanFinderView(Context context) {
        this(context, null);
    }

    public MedicationScanFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedicationScanFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void finishInit(BaseScanCameraHost host) {
        super.finishInit(host);

        // The host must be a MedicationsScanCameraHost, or this cast throws ClassCastException.
        // Only the portrait ROIs are read from it.
        final MedicationsScanCameraHost medHost = (MedicationsScanCameraHost) host;

        mScreenRect = mCameraHost.getScreenRect();
        // The camera rectangle is transposed: its bottom becomes the width and its right the
        // height. A 1280x720 camera frame therefore yields a 720x1280 local rect that matches the
        // portrait ROIs.
        mLocalCameraRect.set(0, 0, mCameraHost.getCameraRect().bottom, mCameraHost.getCameraRect().right);

        // Per-axis scale from camera to screen. For a 1080x1920 screen and a 720x1280 local rect,
        // both factors are 1.5.
        mProjection = new PointF((float) mScreenRect.width() / (float) mLocalCameraRect.width(),
                (float) mScreenRect.height() / (float) mLocalCameraRect.height());

        {
            mRoiLeft = medHost.mPortraitRoiLeft;

            // The origin is scaled and truncated, and the far corner is the origin plus the scaled
            // size. With left 100, width 200 and scale 1.5, the projected span is 150 to 450.
            final int left = (int) (mRoiLeft.left * mProjection.x);
            final int top = (int) (mRoiLeft.top * mProjection.y);
            mProjectedRoiLeft.set(left,
                    top,
                    (int) (mRoiLeft.width() * mProjection.x + left),
                    (int) (mRoiLeft.height() * mProjection.y + top));
        }

        {
            mRoiRight = medHost.mPortraitRoiRight;

            final int left = (int) (mRoiRight.left * mProjection.x);
            final int top = (int) (mRoiRight.top * mProjection.y);
            mProjectedRoiRight.set(left,
                    top,
                    (int) (mRoiRight.width() * mProjection.x + left),
                    (int) (mRoiRight.height() * mProjection.y + top));
        }

        {
            mBottleBound.set(mProjectedRoiLeft.left, mProjectedRoiLeft.top, mProjectedRoiRight.right, mProjectedRoiRight.bottom);
        }

        {
            // clip region between the centers of the two projected ROIs
            final RectF invisibleShape = new RectF();
            invisibleShape.set(mProjectedRoiLeft.exactCenterX(), mProjectedRoiLeft.top, mProjectedRoiRight.exactCenterX(), mProjectedRoiRight.bottom);

            mClipList.add(new ClipperLayout.RectangleClip(invisibleShape));

            // top of the two straight lines drawn in onDraw
            mBottleCylinderTop = mProjectedRoiLeft.top;
        }
    }

    /**
     * Appends three stacked rectangles shaped like a bottle to the given list, without clearing
     * it. The neck is inset 18 px on each side and takes the top seventh. Below it is a full-width
     * band one sixteenth tall, then a body inset by a tenth of the width down to the bottom. For a
     * 700x1400 container at the origin, these are x 18..682 y 0..200, x 0..700 y 200..287.5, and x
     * 70..630 y 287.5..1400.
     */
    public static void createBottleClipList(LinkedList<ClipperLayout.ClipDifference> list, RectF container) {
        float bottleNeckMargin = 18f;

        final float neckWidth = container.width() / 10f;
        final RectF neck = new RectF(container.left + bottleNeckMargin, container.top,
                container.right - bottleNeckMargin, container.top + container.height() / 7f);

        final RectF cylinder = new RectF(container.left, neck.bottom,
                container.right, neck.bottom + container.height() / 16f);

        final RectF bottom = new RectF(container.left + neckWidth, cylinder.bottom,
                container.right - neckWidth, container.bottom);

        list.add(new ClipperLayout.RectangleClip(neck));
        list.add(new ClipperLayout.RectangleClip(cylinder));
        list.add(new ClipperLayout.RectangleClip(bottom));
    }

    @Override
    public void init(Context context) {
        super.mDrawFrameAround = false;

        final int defroiLineWidthPixel = ROI_EDGE_LINE_WIDTH;
        final int defEdgeLineWidthPixel = ROI_EDGE_OUTLINE_LINE_WIDTH;

        // Solid 24 px stroke in the theme's report color, used for the two vertical guide lines.
        mRoiPaint = new Paint();
        mRoiPaint.setStrokeWidth(defroiLineWidthPixel);
        mRoiPaint.setColor(CareDroidTheme.getInstance().getColorReport());
        mRoiPaint.setStyle(Paint.Style.STROKE);

        mRoiDebugPaint = new Paint();
        mRoiDebugPaint.setStrokeWidth(defEdgeLineWidthPixel);
        mRoiDebugPaint.setColor(CareDroidTheme.getInstance().getColorReport());
        mRoiDebugPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 10 px separated by 20 px gaps, starting at phase 0.
        mRoiDebugPaint.setPathEffect(new DashPathEffect(new float[] {10, 20}, 0));

        mEdgesPaint = new Paint();
        mEdgesPaint.setStrokeWidth(10);
        mEdgesPaint.setColor(Color.GREEN);
        mEdgesPaint.setStyle(Paint.Style.STROKE);

        super.init(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reads the field once, so a result stored by refreshState during this draw cannot change
        // between the null check and its use.
        final EdgesFilterStep.EdgesScanResult result = mResult;
        if (result != null && mDrawEdges) {
            final CareVision.CylinderEdges edges = result.mEdges;
            final CareVision.CylinderEdge left = edges.mLeftEdge;
            final CareVision.CylinderEdge right = edges.mRightEdge;

            if (left != null || right != null) {
                // support incomplete edges, either can be null, or invalid
                drawEdge(canvas, mRoiLeft, mProjection, left, mEdgesPaint);
                // Each side is drawn on its own. drawEdge skips a null or invalid edge, so one
                // side can appear alone.
                drawEdge(canvas, mRoiRight, mProjection, right, mEdgesPaint);
            }
        }

        // Marks the frame as drawn, which lets refreshState request the next redraw. Results
        // stored in the meantime wait in mResult for that draw.
        mFinishedToDraw.set(true);

        // draw straight line for internal left edge
        final float centerLinePadding = mBottleCylinderTop;

        // Each guide runs from mBottleCylinderTop, the left ROI's top, down to its own ROI's
        // bottom, through that ROI's horizontal center.
        canvas.drawLine(mProjectedRoiLeft.exactCenterX(), centerLinePadding,
                mProjectedRoiLeft.exactCenterX(), mProjectedRoiLeft.bottom, mRoiPaint);

        // draw straight line for internal right edge
        canvas.drawLine(mProjectedRoiRight.exactCenterX(), centerLinePadding,
                mProjectedRoiRight.exactCenterX(), mProjectedRoiRight.bottom, mRoiPaint);
    }

    public static void drawEdge(Canvas canvas,
                                Rect leftRight,
                                PointF projection,
                                CareVision.CylinderEdge edge,
                                Paint paint) {
        if (edge != null && edge.mValid) {
            final float cosTh = (float) Math.cos(edge.mTh);
            final float tanTh = (float) Math.tan(edge.mTh);

            // edge is a line in polar form (rho, th): x = rho / cos(th) - y * tan(th);
            // compute x at the top and bottom of the ROI, then project to screen coordinates
            {
                final float roiY = leftRight.top;
                final double rho = edge.mRho;
                final float roiBottom = (float) leftRight.top + leftRight.height();

                // Both ends come from the polar form. With rho 100 and th 0, cos is 1 and tan is
                // 0, so x is 100 at top and bottom alike, and the start lands at screen x 150 for
                // a 1.5 scale. The end point and its y go through SharedHelpers.scaleAndOffset
                // with the same scale and the projected start.
                final float x2 = (float) (rho / cosTh - tanTh * roiBottom);
                final float screenX = (int) ((float) (rho / cosTh - roiY * tanTh) * projection.x);
                final int x = (int) SharedHelpers.scaleAndOffset(x2, screenX, projection.x, screenX);

                final float screenY = (int) (roiY * projection.y);

                canvas.drawLine(screenX, screenY, x,
                        (int) SharedHelpers.scaleAndOffset(roiBottom, screenY, projection.y, screenY), paint);
            }
        }
    }

    /** Stores the latest scan result and requests a redraw once the previous frame is drawn. */
    public void refreshState(EdgesFilterStep.EdgesScanResult results) {
        // Storing the result and handing over the flag happen under sLock, so two callers cannot
        // both see the finished flag and both request a redraw. A result that arrives while a draw
        // is pending simply replaces mResult and is shown by that frame.
        synchronized (sLock) {
            mResult = results;

            if (mFinishedToDraw.get()) {
                mFinishedToDraw.set(false);
                super.refreshState();
            }
        }
    }

    /**
     * Takes effect on the next onDraw; it does not request a redraw itself.
     */
    public void setDrawEdges(boolean draw) {
        mDrawEdges = draw;
    }
}
