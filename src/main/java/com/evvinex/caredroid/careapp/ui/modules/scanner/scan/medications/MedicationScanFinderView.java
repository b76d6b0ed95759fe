/*
 * Draws the camera viewfinder overlay for pill scans, marking the frame's four corners in red
 * while focus, light or shake is reported bad. refreshState stores the three flags and invalidates
 * the view, and onDraw reads them on the next pass, on top of the base ViewFinderView drawing. All
 * flags start false, so the red corners show until the first refreshState call that passes all
 * three as true.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;

/**
 * Finder view for pill scan activity.
 */
@SuppressWarnings("unused")
public final class MedicationScanFinderView extends ViewFinderView {

    // Constants
    private static final float GOOD_STATE_RECT_STROKE_WIDTH = 10F;
    private static final float BAD_STATE_RECT_STROKE_WIDTH = 10f;

    // Members
    private boolean mIsFocusIsGood;
    private boolean mIsLightIsGood;
    private boolean mIsShakeIsGood;

    // Drawing
    private final Paint mGoodStatePaint;
    /**
     * The paints are built once in the initializer block, which runs before the body of each
     * constructor, so all three constructors share them.
     */
    private final Paint mBadStatePaint;

    // Constructor

    {
        // Init
        mGoodStatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGoodStatePaint.setStrokeWidth(GOOD_STATE_RECT_STROKE_WIDTH);
        mGoodStatePaint.setColor(Color.GREEN);
        mGoodStatePaint.setStyle(Paint.Style.STROKE);
        mBadStatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadStatePaint.setStrokeWidth(20f);
        mBadStatePaint.setColor(Color.RED);
        mBadStatePaint.setStyle(Paint.Style.STROKE);
    }

    public MedicationScanFinderView(Context context) {
        this(context, null);
    }

    public MedicationScanFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedicationScanFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // View

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All three flags must hold; a single false flag selects the bad state.
        final boolean isOk = mIsFocusIsGood && mIsLightIsGood && mIsShakeIsGood;
        final Paint paintToUse = isOk ? mGoodStatePaint : mBadStatePaint;

        // Corners are drawn only in the bad state; otherwise only the base view's drawing shows.
        // Each bracket arm is 10 percent of the canvas width but at least 100 px: a 720 px canvas
        // gives 72, which is raised to 100, while 1440 px gives 144.
        if (!isOk) {
            // Compute pitch line length according to the canvas size.
            final int pitchLineLen = Math.max((int) (canvas.getWidth() * 0.1f), 100);

            // Top left
            canvas.drawLine(mFrame.left, mFrame.top, mFrame.left + pitchLineLen, mFrame.top, paintToUse);
            canvas.drawLine(mFrame.left, mFrame.top, mFrame.left, mFrame.top + pitchLineLen, paintToUse);
            // Marks the corner pixel where the two arms meet.
            canvas.drawPoint(mFrame.left, mFrame.top, paintToUse);

            // Bottom left
            canvas.drawLine(mFrame.left, mFrame.bottom - pitchLineLen, mFrame.left, mFrame.bottom, paintToUse);
            canvas.drawLine(mFrame.left, mFrame.bottom, mFrame.left + pitchLineLen, mFrame.bottom, paintToUse);
            canvas.drawPoint(mFrame.left, mFrame.bottom, paintToUse);

            // Top right
            canvas.drawLine(mFrame.right - pitchLineLen, mFrame.top, mFrame.right, mFrame.top, paintToUse);
            canvas.drawLine(mFrame.right, mFrame.top, mFrame.right, mFrame.top + pitchLineLen, paintToUse);
            canvas.drawPoint(mFrame.right, mFrame.top, paintToUse);

            // Bottom right
            canvas.drawLine(mFrame.right, mFrame.bottom - pitchLineLen, mFrame.right, mFrame.bottom, paintToUse);
            canvas.drawLine(mFrame.right - pitchLineLen, mFrame.bottom, mFrame.right, mFrame.bottom, paintToUse);
            canvas.drawPoint(mFrame.right, mFrame.bottom, paintToUse);
        }
    }

    // Getters / Setters

    public void refreshState(boolean isFocusIsGood, boolean isLightIsGood, boolean isShakeIsGood) {
        // Stores the latest estimates; the invalidate below makes onDraw repaint with them.
        mIsFocusIsGood = isFocusIsGood;
        mIsLightIsGood = isLightIsGood;
        mIsShakeIsGood = isShakeIsGood;

        // Force a redraw with the new state
        super.invalidate();
    }
}
