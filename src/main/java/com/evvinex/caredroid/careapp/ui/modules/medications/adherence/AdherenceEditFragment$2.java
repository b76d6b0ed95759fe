package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.ViewTreeObserver;

import com.evvinex.caredroid.careapp.utils.ViewUtils;

class AdherenceEditFragment$2 implements ViewTreeObserver.OnPreDrawListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$2(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public boolean onPreDraw() {
        this.fragment.mAdherenceAvatar.getViewTreeObserver().removeOnPreDrawListener(this);
        ViewUtils.getBounds(this.fragment.mAdherenceAvatar, this.fragment.mAvatarSrcRect);
        float width = (((float) this.fragment.mMetrics.widthPixels) / 2.0f) - (this.fragment.mAvatarTargetSize / 2.0f);
        float height = this.fragment.mAvatarSrcRect.top + ((this.fragment.mAvatarTargetSize - this.fragment.mAvatarSrcRect.height()) / 2.0f);
        this.fragment.mAvatarDst.set(width, height, this.fragment.mAvatarTargetSize + width, this.fragment.mAvatarTargetSize + height);
        return true;
    }
}
