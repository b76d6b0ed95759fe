package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

class AdherenceEditFragment$7 implements View.OnClickListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$7(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.mCloseAfterTakeAll = true;
        this.fragment.markTakeAll();
        this.fragment.closeAdherenceViewer();
    }
}
