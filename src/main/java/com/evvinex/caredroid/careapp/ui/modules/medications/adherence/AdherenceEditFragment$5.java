package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.graphics.RectF;
import android.view.ViewTreeObserver;

import com.evvinex.caredroid.careapp.utils.ViewUtils;

class AdherenceEditFragment$5 implements ViewTreeObserver.OnPreDrawListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$5(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public boolean onPreDraw() {
        this.fragment.mAdherenceBannerDate.getViewTreeObserver().removeOnPreDrawListener(this);
        ViewUtils.getBounds(this.fragment.mAdherenceBannerDate, this.fragment.mAdherenceBannerDateSrcRect);
        RectF rectF = new RectF();
        this.fragment.mAdherenceBannerSubTitleContainer.measure(0, 0);
        ViewUtils.getBounds(this.fragment.mAdherenceBannerSubTitleContainer, rectF);
        float width = (rectF.width() - this.fragment.mAdherenceBannerDateSrcRect.width()) / 2.0f;
        this.fragment.mAdherenceBannerDateDstRect.set(this.fragment.mAdherenceBannerDateSrcRect.left + width, 0.0f, this.fragment.mAdherenceBannerDateSrcRect.right + width, 0.0f);
        return true;
    }
}
