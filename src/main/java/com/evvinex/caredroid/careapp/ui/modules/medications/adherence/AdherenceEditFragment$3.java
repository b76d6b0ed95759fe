package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.graphics.RectF;
import android.view.ViewTreeObserver;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

class AdherenceEditFragment$3 implements ViewTreeObserver.OnPreDrawListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$3(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public boolean onPreDraw() {
        this.fragment.mAdherenceBannerSubTitleContainer.getViewTreeObserver().removeOnPreDrawListener(this);
        ViewUtils.getBounds(this.fragment.mAdherenceBannerSubTitleContainer, this.fragment.mSubtitleSrcRect);
        RectF rectF = new RectF();
        this.fragment.mAvatarContainer.measure(0, 0);
        ViewUtils.getBounds(this.fragment.mAvatarContainer, rectF);
        RectF rectF2 = new RectF();
        this.fragment.mAdherenceBannerTitle.measure(0, 0);
        ViewUtils.getBounds(this.fragment.mAdherenceBannerTitle, rectF2);
        float width = (((float) this.fragment.mMetrics.widthPixels) / 2.0f) - (this.fragment.mSubtitleSrcRect.width() / 2.0f);
        float dimension = (this.fragment.getResources().getDimension(R.dimen.avatar_huge_minus_big) + rectF.height()) + rectF2.height();
        float dimension2 = (this.fragment.getResources().getDimension(R.dimen.avatar_medium_size) - this.fragment.mSubtitleSrcRect.height()) / 2.0f;
        this.fragment.mSubtitleDst.set(width, dimension + dimension2, this.fragment.mSubtitleSrcRect.width() + width, (dimension + dimension2) + this.fragment.mSubtitleSrcRect.height());
        return true;
    }
}
