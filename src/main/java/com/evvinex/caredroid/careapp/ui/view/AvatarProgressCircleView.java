package com.evvinex.caredroid.careapp.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A round avatar with a progress ring around it (e.g. the share of today's doses taken) and an
 * optional marker dot riding on the ring.
 */
public class AvatarProgressCircleView extends AvatarCircleView {

    public float mProgress;
    public float mProgressAlpha = 1f;
    public boolean mMarkerEnabled;
    public float mMarkerProgress;
    public final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float mStrokeWidth;

    public AvatarProgressCircleView(Context context) {
        this(context, null);
    }

    public AvatarProgressCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStrokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        setProgressColor(0xFF1E88E5);
        setWillNotDraw(false);
    }

    /** @param progress share of the ring drawn, 0 to 1 */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgressAlpha(float alpha) {
        mProgressAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    public void setProgressColor(int color) {
        mRingPaint.setColor(color);
        mMarkerPaint.setColor(color);
        invalidate();
    }

    public void setMarkerEnabled(boolean enabled) {
        mMarkerEnabled = enabled;
        invalidate();
    }

    /** Shows or hides the ring. */
    public void setProgressVisible(boolean visible) {
        setProgressAlpha(visible ? 1f : 0f);
    }

    /** Shows or hides the marker (the thumb) at the end of the ring. */
    public void setThumbEnabled(boolean enabled) {
        setMarkerEnabled(enabled);
    }

    /**
     * Animates the ring from its current progress to {@code progress} in {@code duration} ms; with
     * {@code withThumb} the marker is shown and follows the end of the ring.
     */
    public void animate(Animator.AnimatorListener listener, float progress, long duration, boolean withThumb) {
        final ValueAnimator animator = ValueAnimator.ofFloat(mProgress, Math.max(0f, Math.min(1f, progress)));
        animator.setDuration(duration);
        mMarkerEnabled = withThumb;
        animator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            if (withThumb) {
                mMarkerProgress = value;
            }
            setProgress(value);
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /** @param progress position of the marker on the ring, 0 to 1 */
    public void setMarkerProgress(float progress) {
        mMarkerProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int alpha = Math.round(255 * mProgressAlpha);
        if (alpha == 0) {
            return;
        }
        final float inset = mStrokeWidth / 2f;
        final RectF ring = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        mRingPaint.setAlpha(alpha);
        canvas.drawArc(ring, -90f, 360f * mProgress, false, mRingPaint);
        if (mMarkerEnabled) {
            final double angle = Math.toRadians(360f * mMarkerProgress - 90f);
            final float cx = ring.centerX() + (float) (ring.width() / 2f * Math.cos(angle));
            final float cy = ring.centerY() + (float) (ring.height() / 2f * Math.sin(angle));
            mMarkerPaint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, mStrokeWidth, mMarkerPaint);
        }
    }
}
