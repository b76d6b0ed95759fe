package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

class AdherenceEditFragment$AvatarSetup {
    public boolean animationStarted;
    public boolean animationPending;
    final AdherenceEditFragment fragment;
    String take;
    String totalEvent;
    String name;
    float progress;
    private Runnable updateRunnable;

    public AdherenceEditFragment$AvatarSetup(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
        this.animationStarted = false;
        this.animationPending = false;
        this.updateRunnable = new AdherenceEditFragment$AvatarSetup$1(this);
    }

    public final String getSummaryText() {
        return this.name + " took " + getProgressPercent() + " of meds";
    }

    final String getProgressPercent() {
        return ((int) (this.progress * 100.0f)) + "%";
    }

    public final void setName(String str) {
        this.name = str;
        if (isReady()) {
            this.updateRunnable.run();
        }
    }

    public final void setCounts(int i, int i2) {
        this.take = String.valueOf(i);
        this.totalEvent = String.valueOf(i2);
        this.progress = i2 == 0 ? 0.0f : ((float) i) / ((float) i2);
        if (isReady()) {
            this.updateRunnable.run();
        }
    }

    public final boolean isReady() {
        return this.totalEvent != null && this.take != null && this.name != null;
    }

    public final void startAnimation() {
        if (!this.animationStarted && this.animationPending && this.fragment.mAdherenceAvatar != null) {
            this.animationPending = false;
            this.animationStarted = true;
            this.fragment.mAdherenceAvatar.animate(null, this.progress, 1000);
        }
    }
}
