/*
 * Binds the views of an inflated header layout into fields of a BaseHeaderFragment and routes taps
 * on the banner and its menu button to the fragment's handlers. The constructor looks up every
 * view by id in source, and a missing view or a view of the wrong class fails with an exception
 * that quotes the field description. The two clickable views are also kept in private fields so
 * that unbind can detach their listeners. unbind clears everything and works only once per
 * binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.HitRectLinearLayout;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingHeaderView;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;

/**
 * The type parameter lets a subclass binding reuse this constructor for a subclass fragment, and
 * the protected target lets such a subclass reach the same fragment.
 */
public class BaseHeaderFragment_ViewBinding<T extends BaseHeaderFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the banner's click listener after the fragment's field is
   * nulled.
   */
  private View bannerRootClickView;

  /**
   * Kept only so unbind can remove the menu button's click listener.
   */
  private View bannerMenuClickView;

  @UiThread
  public BaseHeaderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mContentRoot = Utils.findRequiredViewAsType(source, R.id.module_base_header_content_root, "field 'mContentRoot'", HitRectLinearLayout.class);
    View view;
    // One lookup serves both the field and the click handler, so the description names both and
    // any error message points at each of them.
    view = Utils.findRequiredView(source, R.id.module_base_header_banner_root, "field 'mBannerRoot' and method 'onOpenPanelAsked'");
    target.mBannerRoot = Utils.castView(view, R.id.module_base_header_banner_root, "field 'mBannerRoot'", ViewGroup.class);
    bannerRootClickView = view;
    // The debouncing listener drops a tap that arrives while an earlier debounced tap is still
    // being handled, so a quick double tap opens the panel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOpenPanelAsked();
      }
    });
    // These roots stay plain View references because no cast is requested, so any view class is
    // accepted.
    target.mBannerImgTitleRoot = Utils.findRequiredView(source, R.id.module_base_header_banner_img_title_root, "field 'mBannerImgTitleRoot'");
    target.mBannerImg = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_img, "field 'mBannerImg'", ImageView.class);
    target.mBannerNameRoot = Utils.findRequiredView(source, R.id.module_base_header_banner_title_root, "field 'mBannerNameRoot'");
    view = Utils.findRequiredView(source, R.id.module_base_header_banner_menu, "field 'mBannerMenuBton' and method 'onOpenMenuAsked'");
    target.mBannerMenuBton = Utils.castView(view, R.id.module_base_header_banner_menu, "field 'mBannerMenuBton'", ImageView.class);
    bannerMenuClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onOpenMenuAsked();
      }
    });
    target.mBannerRoundImg = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_round_img, "field 'mBannerRoundImg'", AvatarProgressCircleView.class);
    target.mBannerTitle = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_title, "field 'mBannerTitle'", TextView.class);
    target.mBannerTitleBottomAnchor = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_title_bottom_anchor, "field 'mBannerTitleBottomAnchor'", FrameLayout.class);
    target.mBannerSubTitle = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_subtitle, "field 'mBannerSubTitle'", TextView.class);
    target.mMenuRoot = Utils.findRequiredViewAsType(source, R.id.module_base_header_banner_menu_root, "field 'mMenuRoot'", LinearLayout.class);
    target.mOverlappingHeaderView = Utils.findRequiredViewAsType(source, R.id.module_base_header_overlapping_header_root, "field 'mOverlappingHeaderView'", OverlappingHeaderView.class);
    target.mOverlappingPaneLayout = Utils.findRequiredViewAsType(source, R.id.module_base_header_overlapping_pane_root, "field 'mOverlappingPaneLayout'", OverlappingPaneLayout.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_base_header_root, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    // The panel class sits in this same package, which is why it needs no import.
    target.mSlidingUpPanelLayout = Utils.findRequiredViewAsType(source, R.id.module_base_header_panel, "field 'mSlidingUpPanelLayout'", BaseHeaderPanelLayout.class);
    target.mMaskLayout = Utils.findRequiredViewAsType(source, R.id.module_base_header_mask, "field 'mMaskLayout'", FrameLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.module_base_header_pager, "field 'mViewPager'", LockableViewPager.class);
    target.mViewPagerTabs = Utils.findRequiredViewAsType(source, R.id.module_base_header_pager_tabs, "field 'mViewPagerTabs'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy leaves the field untouched until the final step, and the null check uses that
    // copy.
    T target = this.target;
    // A second unbind finds target already nulled and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentRoot = null;
    target.mBannerRoot = null;
    target.mBannerImgTitleRoot = null;
    target.mBannerImg = null;
    target.mBannerNameRoot = null;
    target.mBannerMenuBton = null;
    target.mBannerRoundImg = null;
    target.mBannerTitle = null;
    target.mBannerTitleBottomAnchor = null;
    target.mBannerSubTitle = null;
    target.mMenuRoot = null;
    target.mOverlappingHeaderView = null;
    target.mOverlappingPaneLayout = null;
    target.mQuickReturnLayout = null;
    target.mSlidingUpPanelLayout = null;
    target.mMaskLayout = null;
    target.mViewPager = null;
    target.mViewPagerTabs = null;

    // Removing the listeners drops the anonymous handlers, which capture the fragment, so the
    // views stop referencing it.
    bannerRootClickView.setOnClickListener(null);
    bannerRootClickView = null;
    bannerMenuClickView.setOnClickListener(null);
    bannerMenuClickView = null;

    // Nulling target last marks the binding as cleared for the guard above.
    this.target = null;
  }
}
