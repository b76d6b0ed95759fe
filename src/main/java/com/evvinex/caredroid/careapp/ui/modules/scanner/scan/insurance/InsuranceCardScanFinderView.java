package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * View responsible for drawing the detected insurance card rectangle over the finder.
 * 
 */
public final class InsuranceCardScanFinderView extends ViewFinderView {

    /** Set once a draw is finished, so that a new redraw may be requested. **/
    private AtomicBoolean mFinishedToDraw;

    /** The camera rectangle. **/
    private Rect mCameraRect;

    /**
     * The projection factors from camera to screen coordinates.
     */
    private int mProjectionX;

    /**
     * Integer factors: each is the screen size divided by the camera size, so they are 0 when the
     * camera is larger than the screen; drawing therefore scales from the rects directly.
     */
    private int mProjectionY;

    /** The detected insurance card rectangle. **/
    private Rect mInsuranceCardRect;

    /** Pre-calculated value used for the painting. **/
    private Rect mProjectRect;

    /** The screen rectangle. **/
    private Rect mScreenRect;

    /** The {@link Paint} object to draw the insurance card border. Created only once. **/
    private final Paint mPaint;

    /**
     * Create a new finder view.
     * 
     * @param context
     */
    public InsuranceCardScanFinderView(final Context context) {
        this(context, null);
    }

    /**
     * Create a new finder view
     * 
     * @param context
     * @param attrs
     */
    public InsuranceCardScanFinderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create a new finder view
     * 
     * @param context
     * @param attrs
     * @param defStyle
     * 
     * @category View Cycle
     */
    public InsuranceCardScanFinderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mFinishedToDraw = new AtomicBoolean();
        // Stroke-only paint so the card outline is drawn without covering the preview.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);

        mProjectRect = new Rect();
    }

    @Override
    public final void setHost(final BaseScanCameraHost host) {
        super.setHost(host);
        // Both rects are read once here, so refreshState must not run before a host is set.
        mCameraRect = mCameraHost.getCameraRect();
        mScreenRect = mCameraHost.getScreenRect();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onDraw(android.graphics.Canvas)
     * @category View Cycle
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mInsuranceCardRect != null) {
            // Adds one extra projection unit before scaling the card position, e.g. factor 2 and
            // left 10 give frame.left + 22.
            mProjectRect.left = mFrame.left + (mInsuranceCardRect.left + 1) * mScreenRect.width() / mCameraRect.width();
            mProjectRect.top = mFrame.top + (mInsuranceCardRect.top + 1) * mScreenRect.height() / mCameraRect.height();
            mProjectRect.right = mProjectRect.left + mInsuranceCardRect.width() * mScreenRect.width() / mCameraRect.width();
            mProjectRect.bottom = mProjectRect.top + mInsuranceCardRect.height() * mScreenRect.height() / mCameraRect.height();
            canvas.drawRect(mProjectRect, mPaint);
        }
        // Marks the frame as drawn so the next refreshState may request another redraw.
        mFinishedToDraw.set(true);
    }

    /**
     * Refresh the view, may be invalidated if needed or will just compute projections to apply.
     * 
     * @param rect The detected rect of the insurance card.
     */
    public final void refreshState(final Rect rect) {
        synchronized (sLock) {
            // Factors are recomputed on every refresh, so a zero-width or zero-height camera rect
            // throws here.
            mProjectionX = mScreenRect.width() / mCameraRect.width();
            mProjectionY = mScreenRect.height() / mCameraRect.height();
            mInsuranceCardRect = rect;
            // Skips the redraw while the last one is pending; the new rect is still stored and
            // shown on the next draw.
            if (mFinishedToDraw.get()) {
                // The canvas was drawn, we are free to trigger a redraw
                mFinishedToDraw.set(false);
                super.refreshState();
            }
        }
    }
}
