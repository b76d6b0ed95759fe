/*
 * Declares the navigation contract that a paged flow container offers to its pages. A page can
 * move forward or back, jump to an index with or without a direction, lock navigation, ask whether
 * a given fragment is the page on screen or whether a header should show, and push a
 * FlowPageUiConfig so the container redraws its chrome. FALLBACK implements every method as a
 * no-op, so a page holding it can call through without a null check.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

public interface FlowInteractionCallback
{
    /**
     * Null-object default for pages that have no real container. Its commands do nothing, and its
     * queries return fixed answers.
     */
    @NonNull
    FlowInteractionCallback FALLBACK = new FlowInteractionCallback()
    {
        @Override
        public void nextPage()
        {
            // Do nothing
        }

        @Override
        public void previousPage()
        {
            // Do nothing
        }

        @Override
        public void lockNavigation(final boolean lockLeft)
        {
            // Do nothing
        }

        // Both lock queries answer true, so code that checks before moving treats the fallback
        // flow as locked in both directions and does not try to navigate.
        @Override
        public boolean isLockedLeft()
        {
            return true;
        }

        @Override
        public boolean isLockedRight()
        {
            return true;
        }

        @Override
        public void navigateToPage(final int index, final boolean forward)
        {
            // Do nothing
        }

        @Override
        public void navigateToPage(final int index)
        {
            // Do nothing
        }

        @Override
        public void refreshUi(@NonNull final FlowPageUiConfig config)
        {
            // Do nothing
        }

        // Under the fallback no fragment counts as the current page and no header is requested, so
        // visibility-driven page logic stays idle.
        @Override
        public boolean isCurrentPage(@NonNull final BaseFragment fragment)
        {
            return false;
        }

        @Override
        public boolean shouldShowHeaderView()
        {
            return false;
        }
    };

    void nextPage();

    void previousPage();

    void lockNavigation(final boolean lockLeft);

    boolean isLockedLeft();

    boolean isLockedRight();

    boolean shouldShowHeaderView();

    void navigateToPage(final int index, final boolean forward);

    void navigateToPage(final int index);

    boolean isCurrentPage(@NonNull final BaseFragment fragment);

    void refreshUi(@NonNull final FlowPageUiConfig pageConfig);
}
