/*
 * Overlay that dims everything outside the scan frame rectangle supplied by the attached camera
 * host. setHost links the host, and each onDraw re-reads the host's frame rectangles and paints
 * four translucent bands around the frame. refreshState forces a redraw so changed rectangles take
 * effect.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.utils.FpsMeter;

public class ViewFinderView extends FrameLayout {

    public BaseScanCameraHost mCameraHost;
    public Rect mFrame;
    public Rect mPreviewFrame;
    public boolean mDrawFrameAround = true;
    public Paint mFramePaint;
    public final static Object sLock = new Object();

    // Fps Debug meter
    public TextView mFpsAnalyzisMeterView;
    public FpsMeter mFpsAnalyzisMeter = new FpsMeter();
    public Handler mFpsAnalyzisMeterHandler = new Handler();
    public String mDefaultFpsFormat;

    public ViewFinderView(Context context) {
        this(context, null, 0);
    }

    public ViewFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RtlHardcoded")
    public ViewFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setColor(Color.BLACK);
        // Alpha 200 of 255 makes the black bands about 78% opaque.
        mFramePaint.setAlpha(200);
        // A ViewGroup skips onDraw by default; clearing this flag makes the overlay drawing run.
        this.setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Until setHost is called nothing is drawn.
        if (mCameraHost == null) {
            return;
        }

        mFrame = mCameraHost.mCameraUiParameters.mPreviewFrameRect;
        mPreviewFrame = mCameraHost.mCameraUiParameters.mPreviewFrameUiRect;

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // Dim the area outside the preview frame
        if (mFrame != null && mPreviewFrame != null && mDrawFrameAround) {
            // The bands run top full-width, left and right beside the frame, then bottom
            // full-width. The +1 leaves the frame's right column and bottom row undimmed. For a
            // frame (100,200,500,600) on a 1080-wide canvas, the right band spans x 501 to 1080
            // and the bottom band starts at y 601.
            canvas.drawRect(0, 0, width, mFrame.top, mFramePaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom + 1, mFramePaint);
            canvas.drawRect(mFrame.right + 1, mFrame.top, width, mFrame.bottom + 1, mFramePaint);
            canvas.drawRect(0, mFrame.bottom + 1, width, height, mFramePaint);
        }
    }

    public void refreshState() {
        // invalidate schedules onDraw, which picks up the host's current rectangles.
        invalidate();
    }

    public void setHost(BaseScanCameraHost cameraHost) {
        mCameraHost = cameraHost;
    }

    public void setDisplayFps(boolean displaySensorFps) {
    }

    public void updateFps() {
    }

    public void finishInit(BaseScanCameraHost cameraHost) {
    }

}
