package com.evvinex.caredroid.careapp.ui.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Provide a {@link BaseFragment} that supports fading its root view in and out.
 */
public abstract class BaseProgressFragment extends BaseFragment {

    /**
     * Base fragment that fades its root view in and out. The animations only exist after
     * onCreateView.
     */
    public static final String TAG = BaseProgressFragment.class.getSimpleName();

    /**
     * Animation fading the root view in.
     */
    public Animation mFadeInAnimation;

    /**
     * Animation fading the root view out.
     */
    public Animation mFadeOutAnimation;

    /**
     * True when the content was transitionable.
     */
    public boolean mContentTransitionable = false;

    //----------------------------------------------------------------------------------------------------
    // Android Lifecycle
    //----------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The fade animations are created on each onCreateView, so they always belong to the
        // current view.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Create the fading animations
        mFadeInAnimation = AnimationUtils.loadAnimation(getBaseActivity(), android.R.anim.fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getBaseActivity(), android.R.anim.fade_out);


        return rootView;
    }

    //----------------------------------------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------------------------------------

    /**
     * Prepare the fragment for a view transition
     */
    public void prepareViewForTransition() {
        // Hide the current view if needed
        showContentWithAnimation(false);
    }

    /**
     * Prepare the fragment for an upcoming update of the view. Currently does nothing.
     */
    public void prepateViewForUpdate() {
        // Returns early when there is no root view; otherwise nothing is done yet.
        if (getRootView() == null) {
            return;
        }
    }

    /**
     * Display the view when there is no data.
     */
    public void updateViewWhenNoData(boolean isLoading) {
        updateViewWhenNoData(isLoading, false);
    }

    /**
     * While loading nothing changes; otherwise show (or hide) the view at once, with no animation.
     */
    public void updateViewWhenNoData(boolean isLoading, boolean show) {
        // Show or hide the current view without animation
        if (!isLoading) {
            showContentWithoutAnimation(show);
        }
    }

    /**
     * Show or hide the content view
     */
    private void showContent(boolean show, boolean animate) {
        // Returns early when there is no root view, so a call after onDestroyView is harmless.
        if (getRootView() == null) {
            return;
        }

        // Animate the content
        if (show) {
            getRootView().setVisibility(View.VISIBLE);
            if (animate) {
                getRootView().startAnimation(mFadeInAnimation);
            } else {
                // Without animation, clearing any running fade leaves the view fully
                // visible.
                getRootView().clearAnimation();
            }
        } else {
            if (animate) {
                getRootView().startAnimation(mFadeOutAnimation);
            } else {
                getRootView().clearAnimation();
            }
            getRootView().setVisibility(View.INVISIBLE);
        }
    }

    //----------------------------------------------------------------------------------------------------
    // Setter/Getters
    //----------------------------------------------------------------------------------------------------

    /**
     * Shows or hides the view with animation
     *
     * @param show true to show the view, false to hide it
     */
    public void showContentWithAnimation(boolean show) {
        showContent(show, true);
    }

    /**
     * Shows or hides the view without animation
     *
     * @param show true to show the view, false to hide it
     */
    public void showContentWithoutAnimation(boolean show) {
        showContent(show, false);
    }

    /**
     * @param contentTransitionable True when the UI can be animated.
     */
    public void setContentTransitionable(boolean contentTransitionable) {
        mContentTransitionable = contentTransitionable;
    }

    //----------------------------------------------------------------------------------------------------
    // Abstract Methods
    //----------------------------------------------------------------------------------------------------

    /**
     * Get the root view for this fragment.
     *
     * @return the root view
     */
    public abstract View getRootView();
}
