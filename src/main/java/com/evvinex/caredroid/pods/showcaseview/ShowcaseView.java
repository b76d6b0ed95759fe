package com.evvinex.caredroid.pods.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A one-time hint laid over the activity: the screen is dimmed except for a circle or rectangle
 * around the target view, with a line of text; a tap anywhere hides it. With singleShot, a hint
 * already shown once (remembered in shared preferences) is not shown again.
 */
public class ShowcaseView extends FrameLayout {

    private static final String PREFS = "pods_showcase_internal";
    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_RECTANGLE = 1;

    private final Activity mActivity;
    private View mTarget;
    private int mShape = SHAPE_CIRCLE;
    private long mDelay;
    private String mSingleShotId;
    private CharSequence mText;

    private boolean mShowing;
    private final Runnable mAttach = this::attach;

    private final Paint mDimPaint = new Paint();
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mHole = new RectF();

    ShowcaseView(Activity activity) {
        super(activity);
        mActivity = activity;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mDimPaint.setColor(Color.argb(0xC0, 0x10, 0x20, 0x40));
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public static class Builder {
        private final ShowcaseView mView;

        public Builder(Activity activity) {
            mView = new ShowcaseView(activity);
        }

        public Builder withCircleShape() {
            mView.mShape = SHAPE_CIRCLE;
            return this;
        }

        public Builder withRectangleShape() {
            mView.mShape = SHAPE_RECTANGLE;
            return this;
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            return setDelay((long) delayMillis);
        }

        public Builder setDelay(long delayMillis) {
            mView.mDelay = delayMillis;
            return this;
        }

        public Builder singleShot(String id) {
            mView.mSingleShotId = id;
            return this;
        }

        public Builder singleShot(long id) {
            return singleShot(String.valueOf(id));
        }

        public Builder setContentText(int textRes) {
            mView.mText = mView.getContext().getText(textRes);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mText = text;
            return this;
        }

        public ShowcaseView build() {
            return mView;
        }
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean hasShot() {
        return mSingleShotId != null && prefs().getBoolean("hasShot" + mSingleShotId, false);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** Shows the hint after the delay, unless its single shot was already used. */
    public void show() {
        if (mShowing || hasShot() || mActivity.isFinishing()) {
            return;
        }
        mShowing = true;
        if (mDelay > 0) {
            postDelayedOnActivity(mAttach, mDelay);
        } else {
            attach();
        }
    }

    private void postDelayedOnActivity(Runnable runnable, long delay) {
        mActivity.getWindow().getDecorView().postDelayed(runnable, delay);
    }

    private void attach() {
        if (!mShowing || getParent() != null) {
            return;
        }
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mSingleShotId != null) {
            prefs().edit().putBoolean("hasShot" + mSingleShotId, true).apply();
        }
    }

    /** Hides the hint; true when it was showing (or about to show). */
    public boolean hide() {
        if (!mShowing) {
            return false;
        }
        mShowing = false;
        mActivity.getWindow().getDecorView().removeCallbacks(mAttach);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mDimPaint);
        final float density = getResources().getDisplayMetrics().density;
        float textTop = getHeight() / 3f;
        if (mTarget != null && mTarget.getWidth() > 0) {
            final int[] target = new int[2];
            final int[] self = new int[2];
            mTarget.getLocationInWindow(target);
            getLocationInWindow(self);
            final float left = target[0] - self[0];
            final float top = target[1] - self[1];
            final float margin = 8 * density;
            mHole.set(left - margin, top - margin, left + mTarget.getWidth() + margin, top + mTarget.getHeight() + margin);
            if (mShape == SHAPE_CIRCLE) {
                final float radius = Math.max(mHole.width(), mHole.height()) / 2f;
                canvas.drawCircle(mHole.centerX(), mHole.centerY(), radius, mHolePaint);
            } else {
                canvas.drawRect(mHole, mHolePaint);
            }
            // The text goes below the target when it sits in the upper half, above it otherwise.
            textTop = mHole.centerY() < getHeight() / 2f ? mHole.bottom + 24 * density : mHole.top - 120 * density;
        }
        if (mText != null) {
            final int width = Math.max(1, (int) (getWidth() - 48 * density));
            final StaticLayout layout = StaticLayout.Builder.obtain(mText, 0, mText.length(), mTextPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(24 * density, Math.max(0, textTop));
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
