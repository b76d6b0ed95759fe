package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

class AdherenceEditFragment$8 implements View.OnClickListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$8(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.closeAdherenceViewer();
    }
}
