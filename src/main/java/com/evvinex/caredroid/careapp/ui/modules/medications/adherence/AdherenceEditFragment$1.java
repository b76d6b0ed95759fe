package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import com.evvinex.caredroid.careapp.utils.CalendarUtils;

import java.util.Locale;

class AdherenceEditFragment$1 implements Runnable {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$1(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public void run() {
        if (this.fragment.mShowcaseAvatar != null && this.fragment.mAvatarSetup.isReady()) {
            String displayName = CalendarUtils.toCalendar(System.currentTimeMillis()).getDisplayName(7, 2, Locale.getDefault());
            this.fragment.mShowcaseAvatar.updateTootTipText(this.fragment.mAvatarSetup.getSummaryText() + " since " + displayName + ". Way to go!");
            if (this.fragment.mAvatarSetup.progress > 0.0f) {
                this.fragment.mShowcaseAvatar.show();
            }
        }
    }
}
