package com.evvinex.caredroid.careapp.ui.modules.flow.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

/**
 * One page of a {@link BaseFlowFragment}. The page asks its flow to move on through
 * {@link #mFlowInteractionCallback}, tells it how the shared chrome should look through
 * {@link #getFlowPageUiConfig()}, and hears when it becomes (or stops being) the current page.
 */
public abstract class BaseFlowPageFragment extends BaseFragment {

    /**
     * Delay before {@link #nextPageWithDelay()} moves on, so the user sees the page's last change.
     */
    public static final long NEXT_PAGE_DELAY_MS = 300L;

    /**
     * Never null: the enclosing flow, or the fallback while the page is detached.
     */
    public FlowInteractionCallback mFlowInteractionCallback = FlowInteractionCallback.FALLBACK;

    public ModuleCallback mModuleCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Set when the page became visible before it was initialized; the visibility is reported
     * again by {@link #performPendingPageInitializedActions()}.
     */
    public boolean mPendingPageVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FlowInteractionCallback flowCallback = null;
        ModuleCallback moduleCallback = null;
        Fragment parent = getParentFragment();
        // The nearest parents implementing each callback; the flow hands them on too in
        // BaseFlowFragment.onPageAdded.
        while (parent != null && (flowCallback == null || moduleCallback == null)) {
            if (flowCallback == null && parent instanceof FlowInteractionCallback) {
                flowCallback = (FlowInteractionCallback) parent;
            }
            if (moduleCallback == null && parent instanceof ModuleCallback) {
                moduleCallback = (ModuleCallback) parent;
            }
            parent = parent.getParentFragment();
        }
        if (flowCallback != null) {
            setFlowInteractionCallback(flowCallback);
        }
        if (moduleCallback != null) {
            setModuleCallback(moduleCallback);
        }
    }

    public void setFlowInteractionCallback(FlowInteractionCallback callback) {
        mFlowInteractionCallback = callback != null ? callback : FlowInteractionCallback.FALLBACK;
    }

    public void setModuleCallback(ModuleCallback callback) {
        mModuleCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Default chrome: toolbar, both buttons and swipes enabled. Pages derive theirs with toBuilder.
     */
    public FlowPageUiConfig getFlowPageUiConfig() {
        return FlowPageUiConfig.builder().build();
    }

    /**
     * Applies this page's config again, when it is the current page.
     */
    public void refreshFlowPageUi() {
        if (mFlowInteractionCallback.isCurrentPage(this)) {
            mFlowInteractionCallback.refreshUi(getFlowPageUiConfig());
        }
    }

    public void onNextPageAsked() {
        mFlowInteractionCallback.nextPage();
    }

    public void onPreviousPageAsked() {
        mFlowInteractionCallback.previousPage();
    }

    public void nextPageWithDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ensureView() && mFlowInteractionCallback.isCurrentPage(BaseFlowPageFragment.this)) {
                    mFlowInteractionCallback.nextPage();
                }
            }
        }, NEXT_PAGE_DELAY_MS);
    }

    /**
     * The page is the current page of its flow.
     */
    public void onPageVisible() {
        mPendingPageVisible = !pageInitialized();
    }

    public void onPageLostVisibility(boolean isPageDestroyed) {
        mPendingPageVisible = false;
    }

    /**
     * Whether the page has what it shows; pages loading data add their own condition.
     */
    public boolean pageInitialized() {
        return ensureView();
    }

    /**
     * Called by a page once its data is in: reports a visibility that came too early again.
     */
    public void performPendingPageInitializedActions() {
        if (mPendingPageVisible && pageInitialized()) {
            mPendingPageVisible = false;
            if (mFlowInteractionCallback instanceof BaseFlowFragment
                    && mFlowInteractionCallback.isCurrentPage(this)) {
                ((BaseFlowFragment) mFlowInteractionCallback).onNotifyPageVisible(this);
            }
        }
    }

    /**
     * Analytics hook for the page's actions; flows that report them override it.
     */
    public void trackAction(String action) {
    }
}
