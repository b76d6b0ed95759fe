package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.graphics.RectF;
import android.view.ViewTreeObserver;

import com.evvinex.caredroid.careapp.utils.ViewUtils;

class AdherenceEditFragment$4 implements ViewTreeObserver.OnPreDrawListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$4(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public boolean onPreDraw() {
        this.fragment.mAdherenceBannerDay.getViewTreeObserver().removeOnPreDrawListener(this);
        ViewUtils.getBounds(this.fragment.mAdherenceBannerDay, this.fragment.mAdherenceBannerDaySrcRect);
        RectF rectF = new RectF();
        this.fragment.mAdherenceBannerSubTitleContainer.measure(0, 0);
        ViewUtils.getBounds(this.fragment.mAdherenceBannerSubTitleContainer, rectF);
        float width = (rectF.width() - this.fragment.mAdherenceBannerDaySrcRect.width()) / 2.0f;
        this.fragment.mAdherenceBannerDayDstRect.set(this.fragment.mAdherenceBannerDaySrcRect.left + width, 0.0f, this.fragment.mAdherenceBannerDaySrcRect.right + width, 0.0f);
        return true;
    }
}
