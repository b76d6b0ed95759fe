/*
 * Draws a circular progress ring around the text of a text view: a background arc, a primary arc,
 * an optional second arc that continues where the primary one ends, a marker dot and a thumb dot.
 * init reads styled attributes into colors, stroke widths and gravity, and sets up one Paint per
 * layer. onMeasure turns the view size into the ring radius, bounds centered on the origin and a
 * translation to the ring's center, and onDraw uses all three. Progress values are fractions of a
 * full turn, set directly through setProgress or animated by an ObjectAnimator on the "progress"
 * property. Progress, colors and flags are saved to and restored from a Bundle when the view is
 * recreated.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class TextProgressView extends AppCompatTextView {

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; each value is read
     * back under the same key it was written with.
     */
    public static final String INSTANCE_STATE_PROGRESS2_COLOR = "progress2_color";

    public static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";

    public static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";

    public static final String INSTANCE_STATE_SAVED_STATE = "saved_state";

    public static final String INSTANCE_STATE_PROGRESS_VISIBLE = "progressVisible";

    public static final String INSTANCE_STATE_PROGRESS_ALPHA = "progressAlpha";

    public static final String INSTANCE_STATE_PROGRESS = "progress";

    public static final String INSTANCE_STATE_PROGRESS2 = "progress2";

    public static final String INSTANCE_STATE_MARKER_PROGRESS = "marker_progress";

    public static final String INSTANCE_STATE_THUMB_VISIBLE = "thumb_visible";

    public static final String INSTANCE_STATE_MARKER_VISIBLE = "marker_visible";

    public static final String INSTANCE_STATE_IS_ANIMATION_STARTED = "is_animation_started";

    /**
     * Ring bounds centered on (0, 0), set in onMeasure; onDraw translates the canvas to the ring's
     * center before drawing arcs inside them.
     */
    public final RectF mCircleBounds = new RectF();

    public Paint mBackgroundColorPaint;

    public Paint mMarkerPaint;

    public Paint mProgressColorPaint;

    public Paint mProgress2ColorPaint;

    public Paint mThumbPaint;

    public Paint mSelectedBackgroundColorPaint;

    /**
     * Stroke widths in pixels; these defaults stay when the styled attributes give no dimension.
     */
    public int mProgressStrokeWidth = 20;

    public int mProgress2StrokeWidth = 20;

    public int mProgressBackgroundStrokeWidth = 12;

    /**
     * Half the square side minus half the primary stroke, so the primary stroke stays inside the
     * square; onDraw also uses it as the radius of the selected-state fill circle.
     */
    public float mRadius;

    public int mProgressColor;

    public int mProgress2Color;

    public int mProgressBackgroundColor;

    /**
     * Places the square ring inside a non-square view through computeInsets.
     */
    public int mGravity = Gravity.CENTER;

    public int mHorizontalInset = 0;

    /**
     * True only while init runs, so the setProgress calls made there skip invalidate.
     */
    public boolean mIsInitializing = true;

    public boolean mIsMarkerEnabled = false;

    public boolean mIsThumbEnabled = true;

    public ObjectAnimator mProgressBarAnimator;

    public boolean mIsAnimationStarted;

    /**
     * Set by setProgress when progress is above 1; onDraw then paints the primary arc as a full
     * circle and skips the background arc.
     */
    public boolean mOverrdraw = false;

    /**
     * Fractions of a full turn; setProgress keeps exactly 1.0 and wraps larger values with the
     * remainder after 1.
     */
    public float mProgress = 0.0f;

    public float mProgress2 = 0.0f;

    public float mMarkerProgress = 0.0f;

    public float mThumbProgress = 0.0f;

    public int mThumbColor;

    /**
     * init sets this to twice the primary stroke width, and onDraw draws dots with half of it, so
     * a dot's radius equals the stroke width.
     */
    public int mThumbRadius = 20;

    /**
     * Base point of the marker and thumb, (mRadius, 0) from onMeasure; onDraw rotates the canvas
     * to move it around the ring.
     */
    public float mThumbPosX;

    public float mThumbPosY;

    /**
     * Moves the canvas origin to the ring's center: half the square side plus the gravity inset.
     */
    public float mTranslationOffsetX;

    public float mTranslationOffsetY;

    public int mVerticalInset = 0;

    /**
     * Scaled to 0..255 in onDraw; for example 0.5 gives (int) 127.5 = 127.
     */
    public float mProgressAlpha = 1.0f;

    public boolean mProgressVisible = true;

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Null-safe; clearing the reference means the next animation always builds a new animator
     * rather than reusing a cancelled one.
     */
    private void cancelAnimator() {
        if (mProgressBarAnimator != null) {
            mProgressBarAnimator.cancel();
            mProgressBarAnimator = null;
        }
    }

    /**
     * dx and dy are the space left over after fitting the square ring. Example: a 300x200 view
     * gives a 200 square, dx 100; centered gravity gives a horizontal inset of 50, LEFT gives 0
     * and RIGHT gives 100.
     */
    private void computeInsets(int dx, int dy) {
        int absoluteGravity = Gravity.getAbsoluteGravity(mGravity, ViewCompat.getLayoutDirection(this));
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mHorizontalInset = 0;
                break;
            case Gravity.RIGHT:
                mHorizontalInset = dx;
                break;
            default:
                mHorizontalInset = dx / 2;
                break;
        }
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mVerticalInset = 0;
                break;
            case Gravity.BOTTOM:
                mVerticalInset = dy;
                break;
            default:
                mVerticalInset = dy / 2;
                break;
        }
    }

    /**
     * An ObjectAnimator given one value targets the "progress" property through setProgress(float)
     * and getProgress(), reading the start value from getProgress() when it starts, so those
     * method names must stay.
     */
    private void ensureAnimator(float progress, long duration) {
        cancelAnimator();
        mProgressBarAnimator = ObjectAnimator.ofFloat(this, "progress", progress);
        mProgressBarAnimator.setDuration(duration);
    }

    /**
     * Converts a fraction of a turn to degrees; 0.25 gives 90.
     */
    private float getMarkerRotation() {
        return 360.0f * mMarkerProgress;
    }

    /**
     * Truncates to whole degrees; 0.333 gives 119.88, stored as 119.
     */
    private int getProgress2Rotation() {
        return (int) (360.0f * mProgress2);
    }

    private int getProgressRotation() {
        return (int) (360.0f * mProgress);
    }

    private float getThumbRotation() {
        return 360.0f * mThumbProgress;
    }

    /**
     * The paints must exist before the setters run, because each setter calls an update method
     * that configures one of them. The thumb color falls back to mProgressColor, so
     * setProgressColor has to run first. Attributes are read by position in the styleable array,
     * so these indices must follow its declaration order.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgress2ColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextProgressView, defStyleAttr, 0);
        if (arr != null) {
            setProgressColor(arr.getColor(9, 0));
            setProgress2Color(arr.getColor(5, 0));
            setProgressBackgroundColor(arr.getColor(7, 0));
            setProgress(arr.getFloat(3, 0.0f));
            setProgress2(arr.getFloat(4, 0.0f));
            setMarkerProgress(arr.getFloat(1, 0.0f));
            setThumbColor(arr.getColor(13, mProgressColor));
            setSelectedBackgroundColor(arr.getColor(11, 0));
            setThumbEnabled(arr.getBoolean(14, true));
            setMarkerEnabled(arr.getBoolean(2, true));
            mProgressStrokeWidth = arr.getDimensionPixelSize(10,
                    mProgressStrokeWidth);
            mProgress2StrokeWidth = arr.getDimensionPixelSize(6,
                    mProgress2StrokeWidth);
            mProgressBackgroundStrokeWidth = arr.getDimensionPixelSize(8,
                    mProgressBackgroundStrokeWidth);
            mGravity = arr.getInt(0, Gravity.CENTER);
            arr.recycle();
        }
        // Stroke widths are read only after the setters above have configured the paints, so every
        // update method runs again here to apply the loaded widths.
        mThumbRadius = 2 * mProgressStrokeWidth;
        updateBackgroundColor();
        updateMarkerColor();
        updateProgressColor();
        updateProgress2Color();
        updateThumbColor();
        mIsInitializing = false;
    }

    /**
     * Alpha isn't set here because onDraw reapplies mProgressAlpha to every paint each frame.
     */
    private void updateBackgroundColor() {
        mBackgroundColorPaint.setColor(mProgressBackgroundColor);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mProgressBackgroundStrokeWidth);
        invalidate();
    }

    /**
     * The marker paint takes the background color and half the primary stroke; integer division
     * turns a 21 px stroke into 10.
     */
    private void updateMarkerColor() {
        mMarkerPaint.setColor(mProgressBackgroundColor);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(mProgressStrokeWidth / 2);
        mMarkerPaint.setAlpha((int) (mProgressAlpha * 255.0f));
        invalidate();
    }

    private void updateProgress2Color() {
        mProgress2ColorPaint.setColor(mProgress2Color);
        mProgress2ColorPaint.setAlpha((int) (mProgressAlpha * 255.0f));
        mProgress2ColorPaint.setStyle(Paint.Style.STROKE);
        mProgress2ColorPaint.setStrokeWidth(mProgress2StrokeWidth);
        invalidate();
    }

    private void updateProgressColor() {
        mProgressColorPaint.setColor(mProgressColor);
        mProgressColorPaint.setAlpha((int) (mProgressAlpha * 255.0f));
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mProgressStrokeWidth);
        invalidate();
    }

    private void updateThumbColor() {
        mThumbPaint.setColor(mThumbColor);
        mThumbPaint.setAlpha((int) (mProgressAlpha * 255.0f));
        mThumbPaint.setStyle(Paint.Style.STROKE);
        mThumbPaint.setStrokeWidth(mProgressStrokeWidth);
        invalidate();
    }

    /**
     * Animates from the current progress to the target with no extra listeners.
     */
    public void animate(float progress, int duration) {
        animate(null, null, progress, duration);
    }

    /**
     * Adds only an update listener, which sees every animated frame.
     */
    public void animate(final ValueAnimator.AnimatorUpdateListener listener, float progress, int duration) {
        animate(null, listener, progress, duration);
    }

    /**
     * With reverse set, the ring first fills to 1.0. When that run ends without being cancelled,
     * the marker is reset and the ring animates back to the requested value. The flag stops a
     * cancelled run from starting the second phase.
     */
    public void animate(ValueAnimator.AnimatorUpdateListener listener, float progress, int duration, boolean reverse) {
        Animator.AnimatorListener animatorListener = null;
        final float endProgress = progress;
        if (reverse) {
            // Once the fill reaches full, clear the marker and animate back to the requested progress
            animatorListener = new SimpleAnimatorListener() {
                private boolean mCanceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mCanceled) {
                        return;
                    }
                    setMarkerProgress(0.0f);
                    animate(endProgress, ViewUtils.getLongAnimTimeCoeff(getContext(), 2));
                }
            };
        }
        animate(animatorListener, listener, reverse ? 1.0f : progress, duration);
    }

    /**
     * Stops any running animation; the progress stays at the last animated value.
     */
    public void cancelProgressAnimation() {
        cancelAnimator();
    }

    public float getMarkerProgress() {
        return mMarkerProgress;
    }

    public float getProgress() {
        return mProgress;
    }

    public float getProgress2() {
        return mProgress2;
    }

    public int getProgress2Color() {
        return mProgress2Color;
    }

    public int getProgressBackgroundColor() {
        return mProgressBackgroundColor;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public boolean isAnimationStarted() {
        return mIsAnimationStarted;
    }

    public boolean isMarkerEnabled() {
        return mIsMarkerEnabled;
    }

    public boolean isThumbEnabled() {
        return mIsThumbEnabled;
    }

    /**
     * Draw order: the selected-state circle sits under the text drawn by super, and the ring is
     * painted over the text.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (isSelected()) {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, mRadius, mSelectedBackgroundColorPaint);
        }
        super.onDraw(canvas);
        if (mProgressVisible) {
            // Alpha is applied here every frame because setProgressAlpha only stores the value and
            // invalidates.
            int alpha = (int) (mProgressAlpha * 255.0f);
            mProgressColorPaint.setAlpha(alpha);
            mProgress2ColorPaint.setAlpha(alpha);
            mBackgroundColorPaint.setAlpha(alpha);
            mMarkerPaint.setAlpha(alpha);
            mThumbPaint.setAlpha(alpha);
            canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
            float progressRotation = getProgressRotation();
            float progress2Rotation = getProgress2Rotation();
            if (!mOverrdraw) {
                // Starts at 12 o'clock and sweeps counterclockwise over the unfilled part.
                // Example: progress 0.25 and progress2 0.25 give a sweep of -(360 - 90 - 90) =
                // -180, the left half.
                canvas.drawArc(mCircleBounds, 270.0f, -(360.0f - progressRotation - progress2Rotation), false,
                        mBackgroundColorPaint);
            }
            // Clockwise from 12 o'clock; under mOverrdraw the whole circle is painted in the
            // progress color.
            canvas.drawArc(mCircleBounds, 270.0f, mOverrdraw ? 360.0f : progressRotation, false, mProgressColorPaint);
            if (mProgress2 != 0.0f) {
                // Starts where the primary arc ends; with the numbers above it runs from 3 to 6
                // o'clock.
                canvas.drawArc(mCircleBounds, 270.0f + progressRotation, progress2Rotation, false, mProgress2ColorPaint);
            }

            // Rotating by the angle minus 90 makes 0 progress sit at 12 o'clock, because the base
            // point lies at 3 o'clock; a marker progress of 0.25 gives a rotation of 0. The dot is
            // filled with the background color and outlined with the thumb paint. The style goes
            // back to STROKE because the same paint draws the background arc on the next frame.
            if (mIsMarkerEnabled) {
                canvas.save();
                float markerRotation = getMarkerRotation();
                canvas.rotate(markerRotation - 90.0f);
                mBackgroundColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(mThumbPosX, mThumbPosY, mThumbRadius / 2, mBackgroundColorPaint);
                mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(mThumbPosX, mThumbPosY, mThumbRadius / 2, mThumbPaint);
                canvas.restore();
            }

            // save and restore keep the rotation from affecting later draws; the thumb paint goes
            // back to STROKE for the marker outline drawn on the next frame.
            if (mIsThumbEnabled) {
                canvas.save();
                float thumbRotation = getThumbRotation();
                canvas.rotate(thumbRotation - 90.0f);
                mThumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawCircle(mThumbPosX, mThumbPosY, mThumbRadius / 2, mThumbPaint);
                mThumbPaint.setStyle(Paint.Style.STROKE);
                canvas.restore();
            }
        }
    }

    /**
     * Keeps the size that super measured and only derives the ring geometry from the measure
     * specs. A spec of 0 is UNSPECIFIED with size 0, so the other axis sets the square with no
     * insets. Example: 200 px square, stroke 20: halfWidth 100, mRadius 90, bounds -90..90.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getSuggestedMinimumHeight() + getPaddingTop();
        int heightSize = getDefaultSize(height + getPaddingBottom(), heightMeasureSpec);

        int width = getSuggestedMinimumWidth() + getPaddingLeft();
        int widthSize = getDefaultSize(width + getPaddingRight(), widthMeasureSpec);

        int dimension;
        if (heightMeasureSpec == 0) {
            computeInsets(0, 0);
            dimension = widthSize;
        } else if (widthMeasureSpec == 0) {
            computeInsets(0, 0);
            dimension = heightSize;
        } else {
            dimension = Math.min(widthSize, heightSize);
            computeInsets(widthSize - dimension, heightSize - dimension);
        }
        float halfWidth = dimension * 0.5f;
        mRadius = halfWidth - (mProgressStrokeWidth / 2.0f);
        mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);

        // Angle 0 puts the base point at (mRadius, 0); onDraw supplies the real angles by rotating
        // the canvas.
        double angle = 0.0f;

        mThumbPosX = (float) (mRadius * Math.cos(angle));
        mThumbPosY = (float) (mRadius * Math.sin(angle));

        mTranslationOffsetX = halfWidth + mHorizontalInset;
        mTranslationOffsetY = halfWidth + mVerticalInset;
    }

    /**
     * Only a Bundle made by onSaveInstanceState is unpacked; any other state goes straight to
     * super. Colors are repainted only when they differ from the current ones.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setProgressVisible(bundle.getBoolean(INSTANCE_STATE_PROGRESS_VISIBLE));
            setProgressAlpha(bundle.getFloat(INSTANCE_STATE_PROGRESS_ALPHA));
            setProgress(bundle.getFloat(INSTANCE_STATE_PROGRESS), bundle.getFloat(INSTANCE_STATE_PROGRESS2));
            setMarkerProgress(bundle.getFloat(INSTANCE_STATE_MARKER_PROGRESS));
            int progressColor = bundle.getInt(INSTANCE_STATE_PROGRESS_COLOR);
            if (progressColor != mProgressColor) {
                mProgressColor = progressColor;
                updateProgressColor();
            }
            int progress2Color = bundle.getInt(INSTANCE_STATE_PROGRESS2_COLOR);
            if (progress2Color != mProgress2Color) {
                mProgress2Color = progress2Color;
                updateProgress2Color();
            }
            int bgColor = bundle.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
            if (bgColor != mProgressBackgroundColor) {
                mProgressBackgroundColor = bgColor;
                updateBackgroundColor();
            }
            mIsThumbEnabled = bundle.getBoolean(INSTANCE_STATE_THUMB_VISIBLE);
            mIsMarkerEnabled = bundle.getBoolean(INSTANCE_STATE_MARKER_VISIBLE);
            mIsAnimationStarted = bundle.getBoolean(INSTANCE_STATE_IS_ANIMATION_STARTED);
            // Hands back the parent's own state, which onSaveInstanceState nested under its key.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_SAVED_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the parent's state in the Bundle so that both are restored together.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(INSTANCE_STATE_SAVED_STATE, super.onSaveInstanceState());
        state.putBoolean(INSTANCE_STATE_PROGRESS_VISIBLE, mProgressVisible);
        state.putFloat(INSTANCE_STATE_PROGRESS_ALPHA, mProgressAlpha);
        state.putFloat(INSTANCE_STATE_PROGRESS, mProgress);
        state.putFloat(INSTANCE_STATE_PROGRESS2, mProgress2);
        state.putFloat(INSTANCE_STATE_MARKER_PROGRESS, mMarkerProgress);
        state.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor);
        state.putInt(INSTANCE_STATE_PROGRESS2_COLOR, mProgress2Color);
        state.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR, mProgressBackgroundColor);
        state.putBoolean(INSTANCE_STATE_THUMB_VISIBLE, mIsThumbEnabled);
        state.putBoolean(INSTANCE_STATE_MARKER_VISIBLE, mIsMarkerEnabled);
        state.putBoolean(INSTANCE_STATE_IS_ANIMATION_STARTED, mIsAnimationStarted);
        return state;
    }

    /**
     * Recolors the ring background and the marker paint; super isn't called, so the view's own
     * background stays as it is.
     */
    @Override
    public void setBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        updateMarkerColor();
        updateBackgroundColor();
    }

    public void setMarkerEnabled(boolean enabled) {
        mIsMarkerEnabled = enabled;
    }

    /**
     * Only stores the value; it shows on the next draw.
     */
    public void setMarkerProgress(float markerProgress) {
        mMarkerProgress = markerProgress;
    }

    /**
     * Compares against the stored value, which setProgress may have wrapped, then keeps progress2
     * unchanged.
     */
    public void setProgress(float progress) {
        if (progress == mProgress) {
            return;
        }
        setProgress(progress, mProgress2);
    }

    /**
     * Keeps the primary progress and runs the same wrapping as for the primary value.
     */
    public void setProgress2(float progress2) {
        if (progress2 == mProgress2) {
            return;
        }
        setProgress(mProgress, progress2);
    }

    public void setProgress2Color(int progress2Color) {
        mProgress2Color = progress2Color;
        updateProgress2Color();
    }

    /**
     * Only stores and invalidates; onDraw applies the value to every paint.
     */
    public void setProgressAlpha(float alpha) {
        mProgressAlpha = alpha;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        updateMarkerColor();
        updateBackgroundColor();
    }

    public void setProgressBackgroundStrokeWidth(int strokeWidth) {
        mProgressBackgroundStrokeWidth = strokeWidth;
        updateBackgroundColor();
    }

    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
        updateProgressColor();
    }

    /**
     * The radius and bounds depend on this width but are recomputed only in onMeasure.
     */
    public void setProgressStrokeWidth(int strokeWidth) {
        mProgressStrokeWidth = strokeWidth;
        updateMarkerColor();
        updateProgressColor();
    }

    public void setProgressVisible(boolean visible) {
        mProgressVisible = visible;
        invalidate();
    }

    /**
     * Used only when the view is selected, under the text.
     */
    public void setSelectedBackgroundColor(int color) {
        mSelectedBackgroundColorPaint.setColor(color);
        invalidate();
    }

    public void setThumbColor(int thumbColor) {
        mThumbColor = thumbColor;
        updateThumbColor();
    }

    public void setThumbEnabled(boolean enabled) {
        mIsThumbEnabled = enabled;
        invalidate();
    }

    /**
     * Any running animation is cancelled first. The first end listener is added before the
     * caller's listeners, so it sets the exact target before they run. The last listener keeps
     * mIsAnimationStarted in step with the animator's start, repeat, end and cancel events.
     */
    public void animate(final Animator.AnimatorListener animatorListener,
                        final ValueAnimator.AnimatorUpdateListener listener, final float progress, int duration) {
        cancelProgressAnimation();
        ensureAnimator(progress, duration);
        mProgressBarAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setProgress(progress);
            }
        });
        mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setProgress, so animated values are wrapped and drawn
                // the same way as values set directly.
                setProgress((Float) animation.getAnimatedValue());
            }
        });

        if (animatorListener != null) {
            mProgressBarAnimator.addListener(animatorListener);
        }
        if (listener != null) {
            mProgressBarAnimator.addUpdateListener(listener);
        }
        mProgressBarAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mIsAnimationStarted = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimationStarted = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                mIsAnimationStarted = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimationStarted = true;
            }
        });
        mProgressBarAnimator.reverse();
        // The marker jumps to the target at once while the arc animates toward it.
        setMarkerProgress(progress);
        mProgressBarAnimator.start();
    }

    /**
     * Examples: 1.0 stays 1.0 with no overdraw; 1.25 sets overdraw and stores 0.25; 2.0 sets
     * overdraw and stores 0. progress2 is wrapped the same way but never sets overdraw.
     */
    public void setProgress(float progress, float progress2) {
        if (progress == 1.0f) {
            mOverrdraw = false;
            mProgress = 1.0f;
        } else {
            mOverrdraw = progress >= 1.0f;
            mProgress = progress % 1.0f;
        }
        if (progress2 == 1.0f) {
            mProgress2 = 1.0f;
        } else {
            mProgress2 = progress2 % 1.0f;
        }
        if (!mIsInitializing) {
            invalidate();
        }
    }
}
