package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

class AdherenceEditFragment$AvatarSetup$1$1 implements Runnable {
    private AdherenceEditFragment$AvatarSetup$1 updateTask;

    AdherenceEditFragment$AvatarSetup$1$1(AdherenceEditFragment$AvatarSetup$1 adherenceEditFragment$AvatarSetup$1) {
        this.updateTask = adherenceEditFragment$AvatarSetup$1;
    }

    @Override
    public void run() {
        this.updateTask.setup.animationPending = true;
        if (this.updateTask.setup.fragment.mOverlappingPaneLayout != null) {
            this.updateTask.setup.fragment.mOverlappingPaneLayout.openPane();
        }
    }
}
