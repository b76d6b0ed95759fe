package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.evvinex.caredroid.careapp.R;

/**
 * A custom {@link android.widget.LinearLayout} intended to provide a mean to expand/collapse its
 * content. The content is the child referenced by the content attribute. Clicking on the layout will expand it if collapsed,
 * and collapse it if expanded.
 */
public class ExpandableLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Basic interface permettant de détecter les interactions du {@link ExpandableLayout}.
     */
    public static interface OnExpandListener {

        public void onCollapse(View v);

        public void onCollapsed(View v);

        public void onEllapse(View v);

        public void onEllapsed(View v);

    }

    /**
     * Animation utilisée lors de la transition entre les états collapsed et expanded.
     */
    public class ExpandAnimation extends Animation implements Animation.AnimationListener {

        /**
         * 0 means collapse and 1 means expand. Any other value still animates the height but
         * notifies no listener.
         */
        public final int mDirection;

        public final int mStartHeight;

        public final int mDeltaHeight;

        public ExpandAnimation(int direction, int startHeight, int endHeight) {
            mDirection = direction;
            mStartHeight = startHeight;
            // Negative when collapsing, because the end height is then below the start height.
            mDeltaHeight = endHeight - startHeight;
            setAnimationListener(this);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams params = mContent.getLayoutParams();
            // Linear blend from the start height by the signed delta. Collapsing from 300 to 40
            // gives a delta of -260, so at time 0.5 the height is 300 - 130 = 170.
            params.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
            mContent.setLayoutParams(params);
        }

        @Override
        public boolean willChangeBounds() {
            // The height changes every frame, so the parent must re-layout during the animation.
            return true;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (0 == mDirection) {
                mListener.onCollapse(mContent);
            } else if (1 == mDirection) {
                mListener.onEllapse(mContent);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (0 == mDirection) {
                mListener.onCollapsed(mContent);
            } else if (1 == mDirection) {
                mListener.onEllapsed(mContent);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // NOP
        }
    }

    /**
     * Implémentation de {@link com.evvinex.caredroid.careapp.ui.view.ExpandableLayout.OnExpandListener} par défaut.
     */
    public static class ExpandListenerFallback implements OnExpandListener {

        public static final OnExpandListener INSTANCE = new ExpandListenerFallback();

        @Override
        public void onCollapse(View v) {
            // NOP
        }

        @Override
        public void onCollapsed(View v) {
            // NOP
        }

        @Override
        public void onEllapse(View v) {
            // NOP
        }

        @Override
        public void onEllapsed(View v) {
            // NOP
        }

    }

    /**
     * Durée par défaut de l'animation de collapse.
     */
    public static final int DEFAULT_COLLAPSE_ANIMATION_DURATION = 250;

    public boolean mEllapsed = false;

    public int mContentId;

    public View mContent;

    public int mContentHeight = 0;

    public int mCollapsedHeight = 0;

    public int mAnimationDuration = 0;

    public OnExpandListener mListener = ExpandListenerFallback.INSTANCE;

    /**
     * @see #ExpandableLayout(android.content.Context, android.util.AttributeSet, int)
     */
    public ExpandableLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * @see #ExpandableLayout(android.content.Context, android.util.AttributeSet, int)
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * @see #init(android.content.Context, android.util.AttributeSet, int)
     */
    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Initialisation du layout.
     *
     * @param context  contexte de l'application.
     * @param attrs    ensemble d'attributs de l'objet.
     * @param defStyle style par défaut.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOnClickListener(this);
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout, 0, 0);
            if (null != a) {
                // Index 2 of the ExpandableLayout styleable is the content child id. It is
                // mandatory when inflated from XML, but code-built instances skip this check
                // entirely.
                mContentId = a.getResourceId(2, 0);
                if (0 == mContentId) {
                    throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
                }
                // A missing collapsed height falls back to 0, which hides the content until it is
                // expanded.
                mCollapsedHeight = (int) a.getDimension(1, 0);
                mAnimationDuration = a.getInteger(0, DEFAULT_COLLAPSE_ANIMATION_DURATION);
                a.recycle();
            }
        }
    }

    /**
     * Collapse le layout dans sa version collapsed, avec une animation.
     */
    public void collapse() {
        collapse(true);
    }

    /**
     * Montre le layout de sa version collapsed et avec une animation.
     */
    public void ellapse() {
        ellapse(true);
    }

    /**
     * @return la view de contenu du layout.
     */
    public View getContentView() {
        return mContent;
    }

    /**
     * @return true si le {@link com.evvinex.caredroid.careapp.ui.view.ExpandableLayout} est en mode expanded, false sinon.
     */
    public boolean isEllapsed() {
        return mEllapsed;
    }

    @Override
    public void onClick(View v) {
        expandInternal(true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Force le contenu à la hauteur collapsed par défaut
        mContent = findViewById(mContentId);
        if (null == mContent) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }

        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        // The content starts collapsed, whatever height it was declared with in XML.
        params.height = mCollapsedHeight;
        mContent.setLayoutParams(params);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured unconstrained in height to learn its full natural height, which
        // is the target when expanding. This must happen before the parent measures, while the
        // content's layout params hold the collapsed height.
        mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        mContentHeight = mContent.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Changement de la durée d'animation du {@link com.evvinex.caredroid.careapp.ui.view.ExpandableLayout}.
     * Cette durée sera appliquée à toutes les animations d'expand et de collapse.
     *
     * @param duration la nouvelle durée de l'animation.
     */
    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    /**
     * Changement de la hauteur par défaut.
     *
     * @param collapsedHeight hauteur par défaut du {@link com.evvinex.caredroid.careapp.ui.view.ExpandableLayout}.
     */
    public void setCollapsedHeight(int collapsedHeight) {
        mCollapsedHeight = collapsedHeight;
    }

    /**
     * Changement du listener sur l'état du {@link com.evvinex.caredroid.careapp.ui.view.ExpandableLayout}.
     *
     * @param listener le nouveau listener, si null, aucun listener ne sera appelé.
     */
    public void setOnExpandListener(OnExpandListener listener) {
        // Null is replaced by a no-op listener so call sites never need a null check.
        mListener = (null != listener) ? listener : ExpandListenerFallback.INSTANCE;
    }

    /**
     * Switch between collapsed and expanded modes, animated.
     */
    public void switchContent() {
        switchContent(true);
    }

    /**
     * Collapse le layout dans sa version collapsed.
     *
     * @param animated true si l'animation doit être jouée, false sinon.
     */
    public void collapse(boolean animated) {
        // The state is set before the transition starts, so listeners and isEllapsed already see
        // the new state.
        mEllapsed = false;
        ellapseInternal(false, animated);
    }

    /**
     * Montre le layout de sa version collapsed ou non.
     *
     * @param animated true si l'animation doit être jouée, false sinon.
     */
    public void ellapse(boolean animated) {
        mEllapsed = true;
        ellapseInternal(true, animated);
    }

    /**
     * Switch between collapsed and expanded modes.
     *
     * @param animated true si l'animation doit être jouée, false sinon.
     */
    public void switchContent(boolean animated) {
        if (mEllapsed) {
            collapse(animated);
        } else {
            ellapse(animated);
        }
    }

    /**
     * Affichage d'un layout de sa version collapsed ou non.
     *
     * @param show     true si l'affichage doit être dans la version normale, false sinon.
     * @param animated true si l'animation doit être jouée, false sinon.
     */
    private void ellapseInternal(boolean show, boolean animated) {
        Animation a = null;
        if (!show) {
            // Collapse le layout jusqu'à la taille définie
            if (animated) {
                // Runs from the last measured full height down to the collapsed height. If
                // onMeasure has not run yet, mContentHeight is still 0.
                a = new ExpandAnimation(0, mContentHeight, mCollapsedHeight);
            } else {
                // Pas de listener avec l'animation donc on envoie directement les evenements ici
                mListener.onCollapse(mContent);
                mListener.onCollapsed(mContent);
            }
        } else {
            if (animated) {
                a = new ExpandAnimation(1, mCollapsedHeight, mContentHeight);
            } else {
                mListener.onEllapse(mContent);
                mListener.onEllapsed(mContent);
            }
        }

        // Avant de lancer l'animation on doit s'assurer que le layout peu effectivement grandir
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        // A zero height is bumped to 1 pixel before animating. The animation then rewrites the
        // height on every frame from its own start value.
        if (0 == params.height) {
            params.height = 1;
            mContent.setLayoutParams(params);
            mContent.requestLayout();
        }

        if (animated) {
            a.setDuration(mAnimationDuration);
            // Keeps the final frame applied after the animation ends, instead of snapping back.
            a.setFillAfter(true);
            mContent.startAnimation(a);
        } else {
            // Without animation the final height is set at once; a previous animation kept by
            // setFillAfter is cleared so it does not put its own end height back on the next draw.
            mContent.clearAnimation();
            params.height = show ? mContentHeight : mCollapsedHeight;
            mContent.setLayoutParams(params);
        }
    }

    /**
     * Affichage de l'{@link ExpandableLayout} de sa version collapsed ou non.
     *
     * @param animated true si l'animation doit être jouée, false sinon.
     */
    private void expandInternal(boolean animated) {
        // Flips the state first, then uses the new value as the direction, so a click always
        // toggles.
        ellapseInternal(mEllapsed = !mEllapsed, animated);
    }
}
