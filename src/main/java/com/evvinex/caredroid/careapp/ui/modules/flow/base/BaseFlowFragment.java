package com.evvinex.caredroid.careapp.ui.modules.flow.base;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.BaseFragmentContainer;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.FragmentContainerFactory;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.HorizontalPagerFragmentContainer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

/**
 * Host of a flow: a pager of {@link BaseFlowPageFragment} pages with a previous and a next button.
 * Subclasses add their pages in {@link #createFlow()}, which runs once the pager exists and
 * {@link #ensureFlowReadyForInitialization()} allows it; each page's {@link FlowPageUiConfig}
 * drives the title, the buttons and the swipe locks while it is the current page.
 */
public abstract class BaseFlowFragment extends BaseFragment
        implements FlowInteractionCallback, ModuleCallback, DefaultLifecycleObserver,
        HorizontalPagerFragmentContainer.OnPageChangedListener {

    public static final String TAG = BaseFlowFragment.class.getSimpleName();

    public HorizontalPagerFragmentContainer mContainer;

    /**
     * Never null: the nearest parent (fragment or activity) that is a ModuleCallback, or the
     * fallback.
     */
    public ModuleCallback mModuleCallback = ModuleCallback.Fallback.INSTANCE;

    public TextView mTitleView;
    public View mBottomButtons;
    public Button mPrevButton;
    public Button mNextButton;
    /**
     * Partner branding banner above the pages, with its logo.
     */
    public View mPartnerHeaderView;
    public ImageView mPartnerHeaderImage;

    public boolean mContainerReady;
    public boolean mLockedLeft;
    public boolean mLockedRight;
    public boolean mNavigationLocked;

    // region Flow definition

    /**
     * Adds the pages of the flow; called once the pager is ready. Flows that add their pages when
     * their data arrives leave it empty.
     */
    public void createFlow() {
    }

    /**
     * Lets a subclass remember that its pages are in place.
     */
    public void setFlowInitialized() {
    }

    /**
     * Called instead of createFlow when the pager comes back with its pages (recreation).
     */
    public void onFlowRestored() {
    }

    public boolean ensureFlowReadyForInitialization() {
        return ensureView() && mContainer != null && mContainerReady;
    }

    /**
     * Creates the flow once: a flow whose pager already holds its pages (e.g. asked again when its
     * person reloads) is left as it is.
     */
    public void requestInitializeFlow() {
        if (ensureFlowReadyForInitialization() && mContainer.getContainerEntries().isEmpty()) {
            createFlow();
        }
    }

    // endregion

    // region Lifecycle

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_base_flow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModuleCallback = findModuleCallback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = view.findViewById(R.id.module_base_flow_toolbar_title);
        mBottomButtons = view.findViewById(R.id.module_base_flow_bottom_buttons);
        mPrevButton = view.findViewById(R.id.module_base_flow_prev_bton);
        mNextButton = view.findViewById(R.id.module_base_flow_next_bton);
        mPartnerHeaderView = view.findViewById(R.id.module_base_flow_partner_header);
        mPartnerHeaderImage = view.findViewById(R.id.module_base_flow_partner_header_image);
        mPrevButton.setOnClickListener(v -> onPreviousClicked());
        mNextButton.setOnClickListener(v -> onNextClicked());

        mContainer = FragmentContainerFactory.INSTANCE.create(this, HorizontalPagerFragmentContainer.class,
                R.id.module_base_flow_pager_container, getUri());
        mContainer.setOnPageChangedListener(this);
    }

    /**
     * The pager view exists from here on: the flow is built, or restored when it already holds
     * pages.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        mContainerReady = true;
        if (mContainer.getContainerEntries().isEmpty()) {
            requestInitializeFlow();
        } else {
            setFlowInitialized();
            onFlowRestored();
            notifyCurrentPageVisible();
        }
    }

    @Override
    public void onDestroyView() {
        if (mContainer != null) {
            mContainer.getViewLifecycle().removeObserver(this);
            mContainer.setOnPageChangedListener(null);
        }
        mContainerReady = false;
        super.onDestroyView();
    }

    // endregion

    // region Pages

    public <T extends BaseFragment> void addPage(int pageId, Class<T> pageClass) {
        final BaseFragmentContainer.ContainerEntry entry = mContainer.addPage(pageId, pageClass, getUri());
        onPageAdded(mContainer.getContainerEntries().size() - 1, entry.getFragment());
    }

    /**
     * Inserts a page right after the page with the predecessor id.
     */
    public <T extends BaseFragment> void insertPage(int pageId, Class<T> pageClass, int predecessorPageId) {
        final BaseFragmentContainer.ContainerEntry entry = mContainer.insertPage(pageId, pageClass, getUri(), predecessorPageId);
        onPageAdded(mContainer.getContainerEntryIds().indexOf(pageId), entry.getFragment());
    }

    public boolean removePage(int pageId) {
        return mContainer.removePage(pageId);
    }

    public void removeAllPages() {
        for (final Integer pageId : mContainer.getContainerEntryIds().toArray(new Integer[0])) {
            mContainer.removePage(pageId);
        }
    }

    public boolean pageAdded(int pageId) {
        return mContainer.getContainerEntryFromId(pageId) != null;
    }

    /**
     * Hands the page its flow and module callbacks.
     */
    public void onPageAdded(int position, BaseFragment fragment) {
        if (fragment instanceof BaseFlowPageFragment) {
            ((BaseFlowPageFragment) fragment).setFlowInteractionCallback(this);
            ((BaseFlowPageFragment) fragment).setModuleCallback(mModuleCallback);
        }
    }

    public int getPagerStripPageCount() {
        return mContainer != null ? mContainer.getContainerEntryIds().size() : 0;
    }

    public void notifyCurrentPageVisible() {
        if (mContainer == null) {
            return;
        }
        final BaseFragment fragment = mContainer.getCurrentPageFragment();
        if (fragment instanceof BaseFlowPageFragment) {
            final BaseFlowPageFragment page = (BaseFlowPageFragment) fragment;
            if (page.isAdded()) {
                page.onPageVisible();
            } else {
                // The container commits its pages asynchronously: tell the page once its transaction has run.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (page.isAdded()) {
                        page.onPageVisible();
                    }
                });
            }
            onNotifyPageVisible(page);
        }
    }

    public void onNotifyPageVisible(BaseFlowPageFragment fragment) {
        refreshUi(fragment.getFlowPageUiConfig());
    }

    public void onNotifyPageLostVisibility(boolean goingForward, BaseFlowPageFragment fragment) {
        fragment.onPageLostVisibility(false);
    }

    @Override
    public void onPageChanged(int pageId, int currentIndex, int previousIndex) {
        final BaseFragment previous = mContainer.getPreviousPageFragment();
        if (previous instanceof BaseFlowPageFragment && previous != mContainer.getCurrentPageFragment()) {
            onNotifyPageLostVisibility(currentIndex > previousIndex, (BaseFlowPageFragment) previous);
        }
        notifyCurrentPageVisible();
    }

    // endregion

    // region Buttons

    public void onNextClicked() {
        final BaseFragment fragment = mContainer.getCurrentPageFragment();
        if (fragment instanceof BaseFlowPageFragment) {
            ((BaseFlowPageFragment) fragment).onNextPageAsked();
        } else {
            nextPage();
        }
    }

    public void onPreviousClicked() {
        final BaseFragment fragment = mContainer.getCurrentPageFragment();
        if (fragment instanceof BaseFlowPageFragment) {
            ((BaseFlowPageFragment) fragment).onPreviousPageAsked();
        } else {
            previousPage();
        }
    }

    // endregion

    // region FlowInteractionCallback

    @Override
    public void nextPage() {
        nextPage(true);
    }

    public void nextPage(boolean bothWay) {
        if (mContainer != null && !mNavigationLocked) {
            mContainer.nextPage(bothWay);
        }
    }

    @Override
    public void previousPage() {
        previousPage(true);
    }

    public void previousPage(boolean bothWay) {
        if (mContainer != null && !mNavigationLocked) {
            mContainer.previousPage(bothWay);
        }
    }

    /**
     * Locks both the swipes and the buttons (true), or gives the current page's locks back
     * (false).
     */
    @Override
    public void lockNavigation(boolean lock) {
        mNavigationLocked = lock;
        if (mContainer != null) {
            mContainer.setLocked(lock);
        }
        if (ensureView()) {
            mPrevButton.setEnabled(!lock);
            mNextButton.setEnabled(!lock);
        }
        if (!lock) {
            notifyCurrentPageVisible();
        }
    }

    @Override
    public boolean isLockedLeft() {
        return mNavigationLocked || mLockedLeft;
    }

    @Override
    public boolean isLockedRight() {
        return mNavigationLocked || mLockedRight;
    }

    @Override
    public boolean shouldShowHeaderView() {
        return false;
    }

    @Override
    public void navigateToPage(int pageId, boolean forward) {
        if (mContainer != null) {
            mContainer.setCurrentPage(pageId, true);
        }
    }

    @Override
    public void navigateToPage(int pageId) {
        navigateToPage(pageId, true);
    }

    @Override
    public boolean isCurrentPage(@NonNull BaseFragment fragment) {
        return mContainer != null && mContainer.getCurrentPageFragment() == fragment;
    }

    @Override
    public void refreshUi(@NonNull FlowPageUiConfig config) {
        mLockedLeft = config.getLockLeft();
        mLockedRight = config.getLockRight();
        if (mContainer != null && !mNavigationLocked) {
            mContainer.setLockedLeft(mLockedLeft);
            mContainer.setLockedRight(mLockedRight);
        }
        if (!ensureView()) {
            return;
        }
        mTitleView.setVisibility(config.getHideToolbar() ? View.GONE : View.VISIBLE);
        if (config.getToolbarText() != 0) {
            mTitleView.setText(config.getToolbarText());
        }
        mBottomButtons.setVisibility(config.getHideBottomButtons() ? View.GONE : View.VISIBLE);
        // A page may force the banner on or off; otherwise the flow decides.
        final Boolean showHeader = config.getOverrideHeaderBannerVisibility();
        mPartnerHeaderView.setVisibility((showHeader != null ? showHeader : shouldShowHeaderView()) ? View.VISIBLE : View.GONE);
        bindButton(mNextButton, config.getNextButtonText(), config.getNextButtonResId(),
                config.getNextButtonVisible(), config.getNextButtonEnabled());
        bindButton(mPrevButton, config.getPrevButtonText(), config.getPrevButtonResId(),
                config.getPrevButtonVisible(), config.getPrevButtonEnabled());
    }

    private void bindButton(Button button, String text, int textResId, boolean visible, boolean enabled) {
        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        } else if (textResId != 0) {
            button.setText(textResId);
        }
        button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        button.setEnabled(enabled && !mNavigationLocked);
    }

    // endregion

    /**
     * The page container asks its parent, this flow, for module actions; they go on to the flow's own callback.
     */
    @Override
    public void onModuleActionAsked(Uri action) {
        mModuleCallback.onModuleActionAsked(action);
    }

    private ModuleCallback findModuleCallback() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof ModuleCallback) {
                return (ModuleCallback) parent;
            }
            parent = parent.getParentFragment();
        }
        if (getActivity() instanceof ModuleCallback) {
            return (ModuleCallback) getActivity();
        }
        return ModuleCallback.Fallback.INSTANCE;
    }
}
