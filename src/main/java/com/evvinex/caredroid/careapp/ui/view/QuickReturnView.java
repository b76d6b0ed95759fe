/*
 * Base for header views: the constructor applies the given top padding and inflates the subclass's
 * getLayoutId layout directly into this RelativeLayout. getLayoutId runs during this constructor,
 * before subclass fields are initialised, so it must not depend on them.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvinex.caredroid.CareDroidTheme;

public abstract class QuickReturnView extends RelativeLayout {

    /**
     * Plain holder of a view, its animator and state flags; it starts shown, unlocked and over
     * content.
     */
    public static class Info {
        public View mView;
        public Animator mAnimator;
        public int mAnimationDuration;
        public boolean mIsLocked = false;
        public boolean mIsShowing = true;
        public boolean mIsOverContent = true;
    }

    protected static final int DEFAULT_TOP_PADDING = 0;

    public final Resources mResources;

    public QuickReturnView(Activity activity) {
        this(activity, DEFAULT_TOP_PADDING);
    }

    public QuickReturnView(Activity activity, int topPadding) {
        super(activity);

        mResources = activity.getResources();

        LayoutInflater inflater = CareDroidTheme.from(activity);
        setPadding(0, topPadding, 0, 0);
        inflater.inflate(getLayoutId(), this);
    }

    public abstract int getLayoutId();
}
