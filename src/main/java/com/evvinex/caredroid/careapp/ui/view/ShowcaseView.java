package com.evvinex.caredroid.careapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tooltip pointing at a view of the screen, above or below it. Tapping it hides it. A single-shot
 * tooltip is shown once only: its id is remembered once it has shown.
 */
public class ShowcaseView extends FrameLayout implements View.OnClickListener {

    public static final String PREFS_NAME = "showcase_view";
    public static final long NO_SINGLE_SHOT = -1;

    public final TextView mTextView;
    public View mTarget;
    public boolean mAbove;
    public Point mShift = new Point();
    public long mSingleShotId = NO_SINGLE_SHOT;

    public ShowcaseView(Context context) {
        super(context);
        mTextView = new TextView(context);
        mTextView.setBackgroundColor(0xE6212121);
        mTextView.setTextColor(Color.WHITE);
        final int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mTextView.setPadding(padding, padding, padding, padding);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasShot() {
        return mSingleShotId != NO_SINGLE_SHOT && prefs().getBoolean(String.valueOf(mSingleShotId), false);
    }

    public void show() {
        if (hasShot() || mTarget == null) {
            return;
        }
        if (mSingleShotId != NO_SINGLE_SHOT) {
            prefs().edit().putBoolean(String.valueOf(mSingleShotId), true).apply();
        }
        setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                place();
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE && super.isShown();
    }

    public void place() {
        final int[] target = new int[2];
        final int[] own = new int[2];
        mTarget.getLocationInWindow(target);
        getLocationInWindow(own);
        final int x = target[0] - own[0] + mShift.x;
        final int y = mAbove
                ? target[1] - own[1] - mTextView.getHeight() - mShift.y
                : target[1] - own[1] + mTarget.getHeight() + mShift.y;
        mTextView.setTranslationX(Math.max(0, Math.min(x, getWidth() - mTextView.getWidth())));
        mTextView.setTranslationY(Math.max(0, y));
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    public static class Builder {
        public final ShowcaseView mView;
        public final Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
            mView = new ShowcaseView(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder attachToView(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder belowOfTarget() {
            mView.mAbove = false;
            return this;
        }

        public Builder onTopOfTarget(Point shift) {
            mView.mAbove = true;
            mView.mShift = shift != null ? shift : new Point();
            return this;
        }

        public Builder withText(int textRes) {
            mView.mTextView.setText(textRes);
            return this;
        }

        public Builder withWidth(int width) {
            mView.mTextView.setMaxWidth(width);
            mView.mTextView.setWidth(width);
            return this;
        }

        public Builder singleShot(long id) {
            mView.mSingleShotId = id;
            return this;
        }

        /**
         * Adds the (hidden) tooltip over the activity's content; {@link ShowcaseView#show()}
         * shows it.
         */
        public ShowcaseView build() {
            final ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
            root.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return mView;
        }
    }
}
