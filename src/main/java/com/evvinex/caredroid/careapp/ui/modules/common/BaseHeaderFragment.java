/*
 * Runs a module screen with a collapsible header: a banner with a round avatar, a tab strip, and a
 * pager of tab fragments, set inside an overlapping pane and a sliding-up panel. onCreateView
 * wires the panel listeners and lets subclasses fill the menu, bottom banner and overlapping
 * header. After layout it records the banner, avatar and menu-button rectangles as animation
 * endpoints. As the pane slides, the avatar moves and scales toward a centred target and the title
 * fades. Tabs are bound once per view, on the first onSegmentPeopleLoaded. Pager events fan out to
 * a listener list, and module actions go up to the parent callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.StringRes;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.config.ShellParameters;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.HitRectLinearLayout;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingHeaderView;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.utils.FontUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the tabs, header pieces and reactions to header open, close and tab changes
 * through the abstract hooks.
 */
public abstract class BaseHeaderFragment extends BaseFragment implements ModuleCallback, BaseHeaderTabsAdapter.TabsHostWrapper, HitRectLinearLayout.Callback {

    public static final String TAG = BaseHeaderFragment.class.getCanonicalName();

    @BindView(R.id.module_base_header_root) protected QuickReturnLayout mQuickReturnLayout;

    @BindView(R.id.module_base_header_content_root) protected HitRectLinearLayout mContentRoot;

    @BindView(R.id.module_base_header_panel) protected BaseHeaderPanelLayout mSlidingUpPanelLayout;
    @BindView(R.id.module_base_header_overlapping_pane_root) protected OverlappingPaneLayout mOverlappingPaneLayout;
    @BindView(R.id.module_base_header_overlapping_header_root) OverlappingHeaderView mOverlappingHeaderView;

    @BindView(R.id.module_base_header_banner_img) protected ImageView mBannerImg;
    @BindView(R.id.module_base_header_banner_root) protected ViewGroup mBannerRoot;
    @BindView(R.id.module_base_header_banner_title_bottom_anchor) protected FrameLayout mBannerTitleBottomAnchor;
    @BindView(R.id.module_base_header_banner_title) protected TextView mBannerTitle;
    @BindView(R.id.module_base_header_banner_subtitle) protected TextView mBannerSubTitle;
    @BindView(R.id.module_base_header_banner_menu_root) LinearLayout mMenuRoot;
    @BindView(R.id.module_base_header_banner_title_root) protected View mBannerNameRoot;
    @BindView(R.id.module_base_header_banner_menu) protected ImageView mBannerMenuBton;
    @BindView(R.id.module_base_header_banner_img_title_root) protected View mBannerImgTitleRoot;
    @BindView(R.id.module_base_header_banner_round_img) public AvatarProgressCircleView mBannerRoundImg;

    @BindView(R.id.module_base_header_pager_tabs) protected TabLayout mViewPagerTabs;
    @BindView(R.id.module_base_header_pager) protected LockableViewPager mViewPager;

    @BindView(R.id.module_base_header_mask) public FrameLayout mMaskLayout;

    protected BaseHeaderTabsAdapter mTabsPagerAdapter;
    protected DisplayMetrics mMetrics;
    /**
     * Side length in pixels of the avatar's rectangle once the header is fully open; half of it
     * centres that rectangle under the banner.
     */
    protected float mRoundImgTargetSize;
    private Interpolator mAccelerateInterpolator;
    private Interpolator mAccelerateDecelerateInterpolator;

    /**
     * Never null: setCallback swaps a null argument for the shared fallback instance.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    public void setCallback(ModuleCallback callback) {
        mCallback = null == callback ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLoadAfterViewCreated = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing parent fragment yields the fallback; a parent that is not a ModuleCallback
        // makes the cast throw ClassCastException.
        setCallback((ModuleCallback) getParentFragment());

        Resources resources = getResources();
        mMetrics = resources.getDisplayMetrics();
        mAccelerateInterpolator = new AccelerateInterpolator();
        mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        mRoundImgTargetSize = resources.getDimension(R.dimen.avatar_ultra_huge_size);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound view fields are used right after this call, so they must be bound by the time
        // it returns.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mSlidingUpPanelLayout.setCoveredFadeColor(Color.BLACK);
        mSlidingUpPanelLayout.setPanelSlideListener(mSlidingUpPanelListener);

        // Subclass hooks run here, after binding, so they can add children to the bound
        // containers.
        attachMenuItem(mMenuRoot);

        attachHeaderBottomBanner(mBannerTitleBottomAnchor);

        attachOverlappingHeaderView(mOverlappingHeaderView);

        mContentRoot.setCallback(this);
        mBannerRoundImg.setProgressAlpha(0f);
        mBannerRoundImg.setMarkerProgress(0f);
        mBannerRoundImg.setMarkerEnabled(false);
        mBannerRoundImg.setProgress(0);

        // A new adapter is made for each view; tabs are added to it later, in
        // onSegmentPeopleLoaded.
        mTabsPagerAdapter = new BaseHeaderTabsAdapter(getActivity(), this);

        mOverlappingPaneLayout.setCapturableView(mViewPagerTabs);
        mOverlappingPaneLayout.setPanelSlideCallbacks(mHeaderPanelListener);
        // The header always starts closed, matching the unscaled avatar set above.
        mOverlappingPaneLayout.closePane();

        ViewUtils.initialize(mOverlappingPaneLayout);
        // Screen rectangles exist only after layout, so each capture is deferred until its view is
        // laid out.
        ViewUtils.runOnLayout(mBannerRoot, new Runnable() {
            @Override public void run() {
                mBannerRoot.getGlobalVisibleRect(mBannerRootRect);
            }
        });

        // This step reads mBannerRootRect, and the menu step below reads mRoundImgTarget, so the
        // results rely on these callbacks running in this order.
        ViewUtils.runOnLayout(mBannerRoundImg, new Runnable() {
            @Override public void run() {
                Rect circleImgRect = new Rect();
                mBannerRoundImg.getGlobalVisibleRect(circleImgRect);

                mRoundImgSrc.set(circleImgRect);
                mRoundImgTarget.set(mBannerRootRect);
                // Example: a banner spanning x 0 to 1080 with top 100 and a target size of 200
                // gives a target of left 440, top 100, right 640, bottom 300, centred horizontally
                // and aligned to the banner top.
                float roundImgHalfTargetSize = mRoundImgTargetSize / 2f;
                mRoundImgTarget.set(
                        mRoundImgTarget.centerX() - roundImgHalfTargetSize, mRoundImgTarget.top,
                        mRoundImgTarget.centerX() + roundImgHalfTargetSize, mRoundImgTarget.top + mRoundImgTargetSize);
                // HOVER_ZONE is static, so every instance writes the same shared rectangle.
                OverlappingHeaderView.HOVER_ZONE.set(mRoundImgTarget);
            }
        });

        ViewUtils.runOnLayout(mBannerMenuBton, new Runnable() {
            @Override public void run() {
                Rect bannerMenuRect = new Rect();
                mBannerMenuBton.getGlobalVisibleRect(bannerMenuRect);
                mBannerMenuSrcRect.set(bannerMenuRect);
                // The tag holds this same rectangle object, so the shift on the next line is also
                // visible through the tag.
                mBannerMenuBton.setTag(R.id.global_tag_view_parent_rect, mBannerMenuSrcRect);

                // Keeps the top and moves the left edge 48 dp, in pixels, to the left of the open
                // avatar; with a target left of 440 and 144 px for 48 dp, the left becomes 296.
                mBannerMenuSrcRect.offsetTo(mRoundImgTarget.left - ViewUtils.dpToPx(mMetrics, 48), mBannerMenuSrcRect.top);
            }
        });
        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_base_header;
    }

    @Override
    public void onDestroyView() {
        // The views may be unbound here, hence the null checks before detaching listeners.
        if (null != mOverlappingPaneLayout) {
            mOverlappingPaneLayout.setPanelSlideCallbacks(null);
        }
        if (null != mSlidingUpPanelLayout) {
            mSlidingUpPanelLayout.setPanelSlideListener(null);
        }
        if (null != mViewPager) {
            mViewPager.setOnPageChangeListener(null);
        }
        // Clearing the flag lets the next view rebind tabs on its first people load; the listener
        // list starts empty again.
        mOnPageChangeListeners.clear();
        mTabsLoaded = false;

        super.onDestroyView();
    }

    @OnClick(R.id.module_base_header_banner_menu) protected void onOpenMenuAsked() {
        // Asks the shell, through the parent callback, to open the navigation menu, with the
        // action addressed to everyone.
        mCallback.onModuleActionAsked(ModuleUri.perform("shell", ShellParameters.openNavigationMenu().toActionParameters())
                .forEveryone()
                .build());
    }

    @OnClick(R.id.module_base_header_panel) protected void onOpenPanelAsked(View view) {
        // Tapping the panel toggles the header pane between open and closed.
        if (!mOverlappingPaneLayout.isOpen()) {
            mOverlappingPaneLayout.openPane();
        } else {
            mOverlappingPaneLayout.closePane();
        }
    }


    /**
     * Selects the first tab whose title equals s; if no title matches, or ensureView returns
     * false, nothing happens.
     */
    protected void selectTab(String s) {
        if (ensureView()) {
            List<BaseHeaderTabsAdapter.TabInfo> tabInfos = mTabsPagerAdapter.getTabs();
            for (int i = 0; i < tabInfos.size(); i++) {
                BaseHeaderTabsAdapter.TabInfo tabInfo = tabInfos.get(i);
                if (TextUtils.equals(s, tabInfo.getTitle())) {
                    mViewPagerTabs.getTabAt(i).select();
                    break;
                }
            }
        }
    }

    // region - About opening / closing header

    protected abstract void onTabSelected(int index);
    protected abstract void onHeaderOpened();
    protected abstract void onHeaderClosed();

    protected abstract void attachHeaderBottomBanner(FrameLayout layout);

    protected abstract void attachMenuItem(LinearLayout layout);
    protected abstract View attachOverlappingHeaderView(OverlappingHeaderView overlappingHeaderView);

    /**
     * Forwards pane events to the subclass hooks and drives the banner animation.
     */
    private final OverlappingPaneLayout.PanelSlideCallbacks mHeaderPanelListener = new OverlappingPaneLayout.PanelSlideCallbacks() {

        @Override public void onPanelSlide(View panel, float panelOffset) {
            // The pane's enabled state changes only while it reports open; the banner is animated
            // on every slide either way.
            if (mOverlappingPaneLayout.isOpen()) {
                mOverlappingPaneLayout.setEnabled(!ViewUtils.inRangeOf(1f, panelOffset, .6f));
            }
            interpolateBannerObjects(panelOffset);
        }

        @Override public void onPanelOpened(View panel) {
            onHeaderOpened();
        }

        @Override public void onPanelClosed(View panel) {
            onHeaderClosed();
        }

        // A horizontal slide of the pane is reported to subclasses as a tab selection.
        @Override public void onPanelHorizontallySlid(int nextIndex) {
            onTabSelected(nextIndex);
        }

        @Override public void onPanelClosing(View panel) {

        }
    };

    @Override public boolean onHitRectAreaClicked(RectF rect) {
        // Counts as a hit only when the pane is open and the rectangle equals the avatar's open
        // target exactly, float for float.
        return mOverlappingPaneLayout.isOpen() && rect.equals(mRoundImgTarget);
    }

    @Override public boolean onBackButtonPressed() {
        // Back first collapses an expanded sliding panel, then closes an open pane; false lets the
        // caller handle back itself.
        if (null != getView()) {
            if (null != mSlidingUpPanelLayout && mSlidingUpPanelLayout.isPanelExpanded()) {
                mSlidingUpPanelLayout.collapsePanel();
                return true;
            } else if (null != mOverlappingPaneLayout && mOverlappingPaneLayout.isOpen()) {
                mOverlappingPaneLayout.closePane();
                return true;
            }
        }
        return false;
    }

    // endregion

    // region - Loading segment

    protected abstract void bindTabsAdapter(Person person, BaseHeaderTabsAdapter adapter);
    protected abstract void onTabsLoaded(Person person);

    private boolean mTabsLoaded;

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        // The flag makes tab binding happen once per view; later people loads leave the tabs
        // alone.
        if (!mTabsLoaded) {
            // Loading adapter
            bindTabsAdapter(person, mTabsPagerAdapter);
            mViewPager.setAdapter(mTabsPagerAdapter);
            // Keeps up to four pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(4);
            // The pager gets a single listener, which forwards each event to
            // mOnPageChangeListeners.
            mViewPager.setOnPageChangeListener(mHeaderTabsPageChangeListeners);
            mViewPagerTabs.setupWithViewPager(mViewPager);

            // Setting the tabs typeface
            Typeface typefaceBold = FontUtils.getTypeface(2);
            FontUtils.applyTypeface(mViewPagerTabs, typefaceBold);

            onTabsLoaded(person);
            // The flag is set only after onTabsLoaded returns, so an exception there leaves
            // binding to run again.
            mTabsLoaded = true;
        }
    }

    // endregion

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public NonScrollableEventListener getNonScrollableEventListener() {
        return mOverlappingPaneLayout;
    }

    protected BaseFragment getCurrentFragment() {
        BaseHeaderTabsAdapter.TabInfo currentTabInfo = getCurrentTab();
        // Null when there is no current tab or its fragment is not a BaseFragment.
        return null != currentTabInfo ? (BaseFragment) currentTabInfo.getFragment() : null;
    }

    private String getCurrentFragmentTitle() {
        BaseHeaderTabsAdapter.TabInfo currentTabInfo = getCurrentTab();
        return null != currentTabInfo ? currentTabInfo.getTitle() : null;
    }

    private BaseHeaderTabsAdapter.TabInfo getCurrentTab() {
        BaseHeaderTabsAdapter.TabInfo currentTabInfo = mTabsPagerAdapter.getTab(mViewPager.getCurrentItem());
        // A tab whose fragment is not a BaseFragment is treated the same as no tab.
        return null != currentTabInfo && currentTabInfo.getFragment() instanceof BaseFragment ? currentTabInfo : null;
    }

    // region Banner and title header interaction

    protected abstract BaseFragment getSlideUpPanelFragment();

    Rect mBannerRootRect = new Rect();
    RectF mRoundImgSrc = new RectF();
    RectF mRoundImgTarget = new RectF();

    RectF mBannerMenuSrcRect = new RectF();

    /**
     * Example: source avatar at x 100 to 200 and y 200 to 300, target at x 440 to 640 and y 100 to
     * 300. The x delta is 440+640-100-200 = 780, and half of it, 390, is the gap between centres
     * (540 minus 150). The y delta is -100, giving -50. rangeX is 200/100 - 1 = 1, so at full
     * offset the scale is 2. With the default centre pivot, scaling does not move the centre, so
     * translation alone carries the avatar onto the target.
     */
    final void interpolateBannerObjects(float panelOffset) {
        float interpolatedPanelOffset = mAccelerateDecelerateInterpolator.getInterpolation(panelOffset);
        float xAxisToCenterDelta = mRoundImgTarget.left + mRoundImgTarget.right - mRoundImgSrc.left - mRoundImgSrc.right;
        float ySyaxisToCenterDelta = mRoundImgTarget.top + mRoundImgTarget.bottom - mRoundImgSrc.top - mRoundImgSrc.bottom;
        float rangeX = mRoundImgTarget.width() / mRoundImgSrc.width() - 1f;
        float rangeY = mRoundImgTarget.height() / mRoundImgSrc.height() - 1f;

        // Interpolating banner image
        mBannerRoundImg.setTranslationX(.5f * xAxisToCenterDelta * interpolatedPanelOffset);
        mBannerRoundImg.setTranslationY(.5f * ySyaxisToCenterDelta * interpolatedPanelOffset);

        mBannerRoundImg.setScaleX(1f + rangeX * interpolatedPanelOffset);
        mBannerRoundImg.setScaleY(1f + rangeY * interpolatedPanelOffset);

        // Progress alpha follows the raw offset, while the title fades faster: at offset 0.5 the
        // accelerate curve on 0.5 gives an alpha of 0.25.
        mBannerRoundImg.setProgressAlpha(panelOffset);
        mBannerNameRoot.setAlpha(mAccelerateInterpolator.getInterpolation(1f - panelOffset));
    }


    /**
     * No callbacks are overridden, so this listener adds no behaviour of its own to the sliding
     * panel.
     */
    private final BaseHeaderPanelLayout.SimplePanelSlideListener mSlidingUpPanelListener = new BaseHeaderPanelLayout.SimplePanelSlideListener() {
    };

    /**
     * Pairs a tab's fragment class with the string resource id of its title.
     */
    public static class HeaderTab {
        public final Class<? extends BaseFragment> mClazz;
        public final int mTitleId;

        public HeaderTab(Class<? extends BaseFragment> clazz, @StringRes int titleId) {
            mClazz = clazz;
            mTitleId = titleId;
        }
    }

    // endregion

    // region - Overall header methods

    final BaseScrollableContainer getCurrentContainerScrollView() {
        // The adapter resolves the scrollable container for the pager's current position.
        return mTabsPagerAdapter.getCurrentScrollableContainerWrapper(mViewPager.getCurrentItem());
    }

    // endregion

    // region - Dispatching onPageChangeListeners

    ArrayList<ViewPager.OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();

    /**
     * Adds a listener at most once, by equals, so the same listener is never called twice for one
     * event.
     */
    private void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (!mOnPageChangeListeners.contains(listener)) {
            mOnPageChangeListeners.add(listener);
        }
    }

    /**
     * Forwards each pager event to every registered listener, in the order they were added.
     */
    private final ViewPager.OnPageChangeListener mHeaderTabsPageChangeListeners = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            for (ViewPager.OnPageChangeListener listener : mOnPageChangeListeners) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
        @Override
        public void onPageSelected(int position) {
            for (ViewPager.OnPageChangeListener listener : mOnPageChangeListeners) {
                listener.onPageSelected(position);
            }
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            for (ViewPager.OnPageChangeListener listener : mOnPageChangeListeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    // endregion

}
