package com.evvinex.caredroid.careapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * View helpers shared by the screens: visibility, keyboard, animation durations and small
 * animations, and text binding.
 */
public final class ViewUtils {

    /** Delay used by {@link #closeKeyboardWithDelay(Activity)} when none is given, in ms. */
    public static final int KEYBOARD_CLOSE_DELAY = 200;

    private ViewUtils() {
    }

    /*
    | VISIBILITY.
    |------------------------------------------------------------------
    */

    /** Shows the views when visible is true, otherwise sets them GONE. Null views are skipped. */
    public static void toggleVisibility(boolean visible, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static void setVisible(boolean visible, View[] views) {
        toggleVisibility(visible, views);
    }

    public static void setVisibility(View root, int id, int visibility) {
        final View child = root != null ? root.findViewById(id) : null;
        if (child != null) {
            child.setVisibility(visibility);
        }
    }

    public static void setChildVisibility(View root, int id, int visibility) {
        setVisibility(root, id, visibility);
    }

    public static void showView(View root, int id) {
        setVisibility(root, id, View.VISIBLE);
    }

    public static void hideView(View root, int id) {
        setVisibility(root, id, View.GONE);
    }

    public static void setAlpha(float alpha, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }

    /*
    | FINDING, TEXT AND DRAWABLES.
    |------------------------------------------------------------------
    */

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View root, int id) {
        return (T) root.findViewById(id);
    }

    public static void setText(View root, int id, CharSequence text) {
        final TextView textView = root.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /** Sets the text of the child; with hideIfEmpty an empty text hides the child. */
    public static void setText(View root, int id, CharSequence text, boolean hideIfEmpty) {
        final TextView textView = root.findViewById(id);
        if (textView != null) {
            setText(textView, text, hideIfEmpty);
        }
    }

    /** Sets the text; with hideIfEmpty an empty text hides the view, a present one shows it. */
    public static void setText(TextView textView, CharSequence text, boolean hideIfEmpty) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        if (hideIfEmpty) {
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the rich text built from the html. When no rich text could be built the html is shown
     * as plain text, so a message is never left blank.
     */
    public static void setSafeHtmlText(TextView textView, String html, CharSequence richText) {
        if (textView == null) {
            return;
        }
        if (!TextUtils.isEmpty(richText)) {
            textView.setText(richText);
        } else {
            textView.setText(html);
        }
    }

    public static void setTextFromCursor(View root, int id, Cursor cursor, int column) {
        setText(root, id, cursor.isNull(column) ? null : cursor.getString(column));
    }

    /** The column holds epoch milliseconds; the child shows the date part. */
    public static void setDateFromCursor(View root, int id, Cursor cursor, int column) {
        setDateTimeFromCursor(root, id, cursor, column, DateUtils.FORMAT_SHOW_DATE);
    }

    /** The column holds epoch milliseconds; the child shows the time part. */
    public static void setTimeFromCursor(View root, int id, Cursor cursor, int column) {
        setDateTimeFromCursor(root, id, cursor, column, DateUtils.FORMAT_SHOW_TIME);
    }

    private static void setDateTimeFromCursor(View root, int id, Cursor cursor, int column, int flags) {
        final String text = cursor.isNull(column) ? null
                : DateUtils.formatDateTime(root.getContext(), cursor.getLong(column), flags);
        setText(root, id, text);
    }

    public static void setDrawable(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /** A child of a list header keeps the row's press state instead of taking clicks itself. */
    public static void setupChildView(View root, int id) {
        final View child = root.findViewById(id);
        if (child != null) {
            child.setClickable(false);
            child.setFocusable(false);
            child.setDuplicateParentStateEnabled(true);
        }
    }

    /** Avatars in lists are drawn over their own background, so the view's padding is cleared. */
    public static void styleAvatar(View avatarView) {
        if (avatarView != null) {
            avatarView.setPadding(0, 0, 0, 0);
        }
    }

    public static Drawable getSelectableItemBackground(Context context) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    public static Drawable getNavigationBackIcon(Activity activity) {
        final TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /** Darkens (factor below 1) or lightens the colour; the alpha is scaled too when scaleAlpha. */
    public static int scaleColor(int color, float factor, boolean scaleAlpha) {
        final int alpha = scaleAlpha ? clampColor(Color.alpha(color) * factor) : Color.alpha(color);
        return Color.argb(alpha,
                clampColor(Color.red(color) * factor),
                clampColor(Color.green(color) * factor),
                clampColor(Color.blue(color) * factor));
    }

    private static int clampColor(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /*
    | GEOMETRY.
    |------------------------------------------------------------------
    */

    public static void getBounds(View view, RectF bounds) {
        final Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        bounds.set(rect);
    }

    public static int dpToPx(DisplayMetrics metrics, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /** True when value lies within range of target. */
    public static boolean inRangeOf(float target, float value, float range) {
        return Math.abs(value - target) <= range;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimensionPixelSize(context, "status_bar_height");
    }

    public static int getNavigationViewHeight(Context context) {
        return getDimensionPixelSize(context, "navigation_bar_height");
    }

    private static int getDimensionPixelSize(Context context, String name) {
        final int resId = context.getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /** Runs the runnable once, after the view's next layout pass. */
    public static void runOnLayout(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    /** Lays the view out again so the pane takes its resting geometry before the first draw. */
    public static void initialize(View view) {
        view.requestLayout();
    }

    public static void setLayoutTransition(ViewGroup viewGroup) {
        final LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        viewGroup.setLayoutTransition(transition);
    }

    public static void scrollToBottom(final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public static Bundle getActivitySharedElement(Activity activity, View sharedView, String transitionName) {
        return ActivityOptions.makeSceneTransitionAnimation(activity, sharedView, transitionName).toBundle();
    }

    /*
    | KEYBOARD AND FOCUS.
    |------------------------------------------------------------------
    */

    public static void changeKeyboardVisibilityFromWindow(Context context, View view, boolean show) {
        if (context == null || view == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void changeKeyboardVisibiltyFromInput(Context context, View view, boolean show) {
        changeKeyboardVisibilityFromWindow(context, view, show);
    }

    public static void setKeyboardVisible(Context context, View view, boolean visible) {
        changeKeyboardVisibilityFromWindow(context, view, visible);
    }

    public static void showKeyboardAndFocus(Context context, View view) {
        changeKeyboardVisibilityFromWindow(context, view, true);
    }

    public static void focusView(Context context, View view) {
        showKeyboardAndFocus(context, view);
    }

    /** Moves the focus onto the view without raising the keyboard. */
    public static void focusOnView(View view) {
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    public static void hideKeyboard(Activity activity, int flags) {
        if (activity == null) {
            return;
        }
        final View focus = activity.getCurrentFocus();
        final View target = focus != null ? focus : activity.getWindow().getDecorView();
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), flags);
    }

    public static void closeKeyboardWithDelay(Activity activity) {
        closeKeyboardWithDelay(activity, KEYBOARD_CLOSE_DELAY);
    }

    public static void closeKeyboardWithDelay(final Activity activity, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(activity, 0);
            }
        }, delay);
    }

    public static void setSoftInputMode(Activity activity, int mode) {
        activity.getWindow().setSoftInputMode(mode);
    }

    /*
    | ANIMATIONS.
    |------------------------------------------------------------------
    */

    public static int getShortAnimTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static int getMediumAnimTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    public static int getLongAnimTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    public static int getLongAnimTimeCoeff(Context context, int coeff) {
        return getLongAnimTime(context) * coeff;
    }

    public static Animator translateYAnimator(View view, int duration, int fromY, int toY) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromY, toY);
        animator.setDuration(duration);
        return animator;
    }

    /** Fades the mask in, made visible first. */
    public static Animator maskAnimationIn(final View mask) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mask, View.ALPHA, 0f, 1f);
        animator.setDuration(getShortAnimTime(mask.getContext()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mask.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /** Fades the mask out, then hides it. */
    public static Animator maskAnimationOut(final View mask) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(mask, View.ALPHA, 1f, 0f);
        animator.setDuration(getShortAnimTime(mask.getContext()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mask.setVisibility(View.GONE);
            }
        });
        return animator;
    }

    /** Fades out and in again, repeatCount times. */
    public static Animation blinkAnimation(int repeatCount) {
        final Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(repeatCount);
        return animation;
    }

    /** Grows the view a little and back, repeatCount times. */
    public static Animation createHighlightAnimation(int repeatCount) {
        final Animation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(repeatCount * 2 - 1);
        return animation;
    }

    /** Shakes the view sideways to point at a wrong entry. */
    public static void shake(View view) {
        final Animation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setDuration(400);
        animation.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(animation);
    }

    /**
     * Reveals and removes the optional sections of the edit forms.
     */
    public static final class EditorAnimator {

        public static final EditorAnimator sInstance = new EditorAnimator();

        public static EditorAnimator getInstance() {
            return sInstance;
        }

        /**
         * Shows the view and slides it down from its top while fading it in; the scroll view,
         * when given, follows so the revealed section is on screen.
         */
        public void slideAndFadeIn(final View view, int height, final ScrollView scrollView) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            view.setTranslationY(-Math.max(height, view.getHeight()) / 2f);
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(getMediumAnimTime(view.getContext()))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null) {
                            scrollView.requestChildFocus(view, view);
                        }
                    }
                })
                .start();
        }

        /** Hides the view, fading it out first when animate. */
        public void removeEditorView(final View view, boolean animate) {
            if (!animate) {
                view.setVisibility(View.GONE);
                return;
            }
            view.animate()
                .alpha(0f)
                .setDuration(getShortAnimTime(view.getContext()))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1f);
                    }
                })
                .start();
        }
    }
}
