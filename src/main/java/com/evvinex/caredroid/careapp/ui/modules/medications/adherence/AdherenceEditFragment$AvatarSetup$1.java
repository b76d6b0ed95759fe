package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.medications.R;

class AdherenceEditFragment$AvatarSetup$1 implements Runnable {
    final AdherenceEditFragment$AvatarSetup setup;

    AdherenceEditFragment$AvatarSetup$1(AdherenceEditFragment$AvatarSetup adherenceEditFragment$AvatarSetup) {
        this.setup = adherenceEditFragment$AvatarSetup;
    }

    @Override
    public void run() {
        if (this.setup.fragment.mAdherenceAvatar != null && this.setup.fragment.mAdherenceBannerTitle != null) {
            String progressPercent = this.setup.getProgressPercent();
            this.setup.fragment.mAdherenceBannerTitle.setText(this.setup.fragment.getString(R.string.adherence_day_completion, new Object[]{this.setup.name, progressPercent, this.setup.take, this.setup.totalEvent}));
            this.setup.fragment.mAdherenceBannerTitle.colorify(CareDroidTheme.getInstance().getPrimaryColor(), false, progressPercent);
            this.setup.fragment.mAdherenceAvatar.setProgressAlpha(1.0f);
            if (!this.setup.animationStarted) {
                this.setup.fragment.mOverlappingPaneLayout.postDelayed(new AdherenceEditFragment$AvatarSetup$1$1(this), 500);
            }
        }
    }
}
