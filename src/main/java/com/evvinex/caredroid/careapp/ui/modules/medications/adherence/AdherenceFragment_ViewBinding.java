package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.google.android.material.tabs.TabLayout;

public class AdherenceFragment_ViewBinding implements Unbinder {
  public AdherenceFragment target;

  public AdherenceFragment_ViewBinding(final AdherenceFragment target, View source) {
    this.target = target;

    target.mLeftTab = Utils.findRequiredView(source, R.id.fragment_module_adherence_tab_left, "field 'mLeftTab'");
    target.mLeftTabCircle = Utils.findRequiredViewAsType(source, R.id.fragment_module_adherence_tab_left_circle, "field 'mLeftTabCircle'", ImageView.class);
    target.mRightTab = Utils.findRequiredView(source, R.id.fragment_module_adherence_tab_right, "field 'mRightTab'");
    target.mRightTabCircle = Utils.findRequiredViewAsType(source, R.id.fragment_module_adherence_tab_right_circle, "field 'mRightTabCircle'", ImageView.class);
    target.mAdherenceCalendarViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_calendar_viewpager, "field 'mAdherenceCalendarViewPager'", ViewPager.class);
    target.mFragmentViewPagerTabs = Utils.findRequiredViewAsType(source, R.id.fragment_calendar_viewpager_tabs, "field 'mFragmentViewPagerTabs'", TabLayout.class);
    target.mFragmentViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_calendar_viewpager_schedule, "field 'mFragmentViewPager'", ViewPager.class);
    target.mOverlappingPaneLayout = Utils.findRequiredViewAsType(source, R.id.module_adherence_container, "field 'mOverlappingPaneLayout'", OverlappingPaneLayout.class);
    target.mCaptureableContainer = Utils.findRequiredViewAsType(source, R.id.module_adherence_container_captureable, "field 'mCaptureableContainer'", LinearLayout.class);
    target.mStreakCardContainer = Utils.findRequiredViewAsType(source, R.id.adherence_container_card_streaks, "field 'mStreakCardContainer'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.adherence_toolbar, "field 'mToolbar'", AppToolbar.class);
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fields are Kotlin lateinit properties, which take no null: only the target is dropped.
    target = null;
  }
}
