package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;
import android.widget.AbsListView;

import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.evvinex.caredroid.careapp.utils.MathUtils;

class AdherenceEditFragment$10 implements OverlappingPaneLayout.PanelSlideCallbacks {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$10(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public final void onPanelSlide(View view, float f) {
        this.fragment.mOverlappingHeader.clipCard(1.0f - f);
        this.fragment.interpolateBannerObjects(MathUtils.clamp(f, 0.0f, 1.0f));
    }

    @Override
    public final void onPanelOpened(View view) {
        this.fragment.interpolateBannerObjects(1.0f);
        this.fragment.mAvatarSetup.startAnimation();
    }

    @Override
    public final void onPanelClosed(View view) {
        this.fragment.interpolateBannerObjects(0.0f);
    }

    @Override
    public final void onPanelFlingReachesEdge(int i) {
    }

    @Override
    public final boolean isScrollableChildUnscrolled() {
        AbsListView absListView = this.fragment.mAdherenceList;
        return absListView != null && (absListView.getChildCount() == 0 || absListView.getChildAt(0).getTop() == absListView.getPaddingTop());
    }
}
