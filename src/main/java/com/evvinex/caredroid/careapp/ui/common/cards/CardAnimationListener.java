/*
 * Provides a base animator listener for showing and hiding card views, plus two ready-made card
 * animations. Each framework callback is forwarded to an overridable variant that also receives
 * the view stored by setTarget. onPrepareAnimation is not called by any framework callback here,
 * so whoever sets up the ValueAnimator must call it before starting. AlphaAnimator makes the view
 * visible and sets the interpolator. HeightAnimator shrinks the view's height to zero, then
 * restores its original layout height and hides it.
 */
package com.evvinex.caredroid.careapp.ui.common.cards;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Listener allowing to animate in order to hide and show cards.
 *
 */
public class CardAnimationListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * Target view.
     */
    public View mTarget;

    /**
     * Get listeners from animator.
     *
     * @param animator animator.
     * @return card animation listeners.
     */
    public static Set<CardAnimationListener> getListeners(final Animator animator) {
        // Keeps only listeners that are CardAnimationListener instances, so other listeners on the
        // same animator are ignored. Because the result is a set, a listener registered twice
        // appears once. If the animator returns no listener list, the null check means an empty
        // set is returned.
        final Set<CardAnimationListener> cardAnimationListeners = new HashSet<>();
        if (animator.getListeners() != null) {
            final Iterator<Animator.AnimatorListener> animatorListenerIterator = animator.getListeners().iterator();
            while (animatorListenerIterator.hasNext()) {
                final Animator.AnimatorListener animatorListener = animatorListenerIterator.next();
                if (animatorListener instanceof CardAnimationListener) {
                    cardAnimationListeners.add((CardAnimationListener) animatorListener);
                }
            }
        }
        return cardAnimationListeners;
    }

    //-------------------------------------------------------------------------
    // CardAnimationListener implementation
    //-------------------------------------------------------------------------

    /**
     * Set the target.
     *
     * @param target target.
     */
    public final void setTarget(final View target) {
        // The forwarding callbacks below pass mTarget to the subclass hooks, so the target must be
        // set before the animator starts. Otherwise hooks such as HeightAnimator's receive a null
        // view.
        mTarget = target;
    }

    //-------------------------------------------------------------------------
    // Derived methods
    //-------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationStart(final Animator animator) {
        // Each framework callback passes the stored target, so subclasses override the
        // two-argument variant instead of these final methods.
        onAnimationStart(animator, mTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationEnd(final Animator animator) {
        onAnimationEnd(animator, mTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationCancel(final Animator animator) {
        onAnimationCancel(animator, mTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationRepeat(final Animator animator) {
        onAnimationRepeat(animator, mTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        onAnimationUpdate(valueAnimator, mTarget);
    }

    //-------------------------------------------------------------------------
    // Animation callbacks
    //-------------------------------------------------------------------------

    /**
     * Called when an animation is about to begin.
     *
     * @param valueAnimator animator that is associated to the listener.
     * @param target        target view for the animation.
     */
    public void onPrepareAnimation(final ValueAnimator valueAnimator, final View target) {
        /* no-op */
    }

    public void onAnimationStart(final Animator animator, final View target) {
        /* no-op */
    }

    public void onAnimationEnd(final Animator animator, final View target) {
        /* no-op */
    }

    public void onAnimationCancel(final Animator animator, final View target) {
        /* no-op */
    }

    public void onAnimationRepeat(final Animator animator, final View target) {
        /* no-op */
    }

    public void onAnimationUpdate(final ValueAnimator valueAnimator, final View target) {
        /* no-op */
    }

    //-------------------------------------------------------------------------
    // Listeners implementation
    //-------------------------------------------------------------------------

    public static final class AlphaAnimator extends CardAnimationListener {

        @Override
        public void onPrepareAnimation(final ValueAnimator valueAnimator, final View target) {
            // Only the visibility and interpolator are touched. No alpha values are set or applied
            // in this class, so the fade itself comes from how the caller configures the animator.
            target.setVisibility(View.VISIBLE);
            valueAnimator.setInterpolator(new MaterialInterpolator());
        }
    }

    public static final class HeightAnimator extends CardAnimationListener {

        /**
         * Initial height of the card.
         */
        public int mInitialHeight;

        //-------------------------------------------------------------------------
        // Animation callbacks
        //-------------------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationCancel(final Animator animator, final View target) {
            // Puts back the layout height recorded in onPrepareAnimation while GONE keeps the card
            // hidden. Without this, a later show would find a leftover partial pixel height.
            // Cancel and end behave the same, so an interrupted collapse still ends hidden at its
            // original size.
            target.getLayoutParams().height = mInitialHeight;
            target.setVisibility(View.GONE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationEnd(final Animator animator, final View target) {
            // Same reset as on cancel, so the view can later be shown with its normal layout
            // height.
            target.getLayoutParams().height = mInitialHeight;
            target.setVisibility(View.GONE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationUpdate(final ValueAnimator valueAnimator, final View target) {
            // Each frame writes the animated integer as a pixel height; requestLayout is needed
            // for the new height to take effect. The Integer cast depends on the int values set in
            // onPrepareAnimation.
            target.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
            target.requestLayout();
        }

        /**
         * {@inheritDoc}
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPrepareAnimation(final ValueAnimator valueAnimator, final View target) {
            // The recorded layout height may be a size constant such as WRAP_CONTENT rather than
            // pixels, so it is saved before updates overwrite it. The animation then runs from the
            // measured height down to zero, for example from 240 px to 0 px.
            mInitialHeight = target.getLayoutParams().height;
            valueAnimator.setIntValues(target.getHeight(), 0);
            valueAnimator.setInterpolator(new MaterialInterpolator());
        }
    }
}
