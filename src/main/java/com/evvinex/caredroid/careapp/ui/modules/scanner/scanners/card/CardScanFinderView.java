package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimationListener;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

/**
 * View draw the framing finder (transparent hole in background) on top of the camera view
 * in order to see what you need to focus on.
 *
 */
public final class CardScanFinderView extends ViewFinderView {

    public boolean mBarcodeMode;
    public Paint mBorderPaint;
    public CoachMarksView mCoachMarksView;

    /**
     * Constructor.
     *
     * @param context The application context
     */
    public CardScanFinderView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context The application context
     * @param attrs   The view attributes
     */
    public CardScanFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context  The application context
     * @param attrs    The view attributes
     * @param defStyle The style definition
     */
    public CardScanFinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see ViewFinderView#init
     */
    @Override
    public void init(Context context) {
        // The border paint and coach marks view are created before super.init, so they already
        // exist for anything the parent sets up.
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStrokeWidth(6f);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mCoachMarksView = new CoachMarksView(context);
        mCoachMarksView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Coach marks start hidden and are only shown in barcode mode.
        mCoachMarksView.setVisibility(GONE);
        addView(mCoachMarksView);

        super.init(context);
    }

    /**
     * Move the coach marks to fit the specific alignment.
     *
     * @param rect The rect to move to.
     */
    public void moveCoachMarksView(Rect rect) {
        mCoachMarksView.setX(rect.left);
        mCoachMarksView.setY(rect.top);
        mCoachMarksView.setLayoutParams(new FrameLayout.LayoutParams(rect.width(), rect.height()));
    }

    /**
     * @see ViewFinderView#onDraw
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The white card border is drawn only outside barcode mode; in barcode mode the coach
        // marks take its place.
        if (!mBarcodeMode) {
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom, mBorderPaint);
        }
    }

    /**
     * Tell the view if we are in barcode mode or not.
     * Basically hides the glass pane if it's active and force to refresh.
     *
     * @param isBarcodeMode True for barcode mode, false for other.
     */
    public void setBarcodeMode(boolean isBarcodeMode) {
        // Held under the shared parent lock so the mode flag and the frame flag change together
        // with respect to drawing code that uses the same lock.
        synchronized (sLock) {
            mBarcodeMode = isBarcodeMode;
            // The framing hole and the card border are both turned off in barcode mode.
            mDrawFrameAround = !isBarcodeMode;
            mCoachMarksView.setVisibility(mBarcodeMode ? VISIBLE : GONE);
            refreshState();
        }
    }

    /**
     * @see ViewFinderView#setHost
     */
    @Override
    public void setHost(BaseScanCameraHost host) {
        super.setHost(host);
    }

    /**
     * Start the animation for the coach marks blinking.
     *
     * @param onFinish The method to call when the animation is complete.
     */
    public void startCoachMarksBlinkAnimation(final Runnable onFinish) {
        final Animation animation = ViewUtils.blinkAnimation(10);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                onFinish.run();
            }
        });
        mCoachMarksView.clearAnimation();
        mCoachMarksView.startAnimation(animation);
    }

    /** Draws the corner marks of the coach marks frame */
    public static class CoachMarksView extends FrameLayout {
        public Rect mRect = new Rect();
        public Paint mPaint;

        public CoachMarksView(Context context) {
            super(context);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Stroke width 40 gives thick corner bars. Strokes are centred on the view edge, so
            // only half the width shows.
            mPaint.setStrokeWidth(40f);
            mPaint.setColor(ContextCompat.getColor(context, R.color.cz_alert));
            mPaint.setStyle(Paint.Style.FILL);

            final LayoutTransition layoutTransition = new LayoutTransition();
            // Animates the size changes made by moveCoachMarksView.
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

            setLayoutTransition(layoutTransition);
            // FrameLayout skips onDraw by default, so without this line the corners would never
            // appear.
            setWillNotDraw(false);
        }

        @Override
        public void onDraw(Canvas canvas) {

            // The rect spans from this view's offset in its parent to the canvas size, so in
            // practice left and top are often 0.
            mRect.set(getLeft(), getTop(), canvas.getWidth(), canvas.getHeight());

            final float ratioPadding = Math.max(canvas.getWidth() / 8f, canvas.getHeight() / 8f);

            // Top left
            canvas.drawLine(mRect.left, mRect.top, mRect.left + ratioPadding, mRect.top, mPaint);
            canvas.drawLine(mRect.left, mRect.top, mRect.left, mRect.top + ratioPadding, mPaint);
            canvas.drawPoint(mRect.left, mRect.top, mPaint);

            // Bottom left
            canvas.drawLine(mRect.left, mRect.bottom - ratioPadding, mRect.left, mRect.bottom, mPaint);
            canvas.drawLine(mRect.left, mRect.bottom, mRect.left + ratioPadding, mRect.bottom, mPaint);
            canvas.drawPoint(mRect.left, mRect.bottom, mPaint);

            // Top right
            canvas.drawLine(mRect.right - ratioPadding, mRect.top, mRect.right, mRect.top, mPaint);
            canvas.drawLine(mRect.right, mRect.top, mRect.right, mRect.top + ratioPadding, mPaint);
            canvas.drawPoint(mRect.right, mRect.top, mPaint);

            // Bottom right
            canvas.drawLine(mRect.right, mRect.bottom - ratioPadding, mRect.right, mRect.bottom, mPaint);
            canvas.drawLine(mRect.right - ratioPadding, mRect.bottom, mRect.right, mRect.bottom, mPaint);
            canvas.drawPoint(mRect.right, mRect.bottom, mPaint);

        }
    }
}
