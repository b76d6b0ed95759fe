package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;

class AdherenceEditFragment$6 implements View.OnClickListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$6(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.getActivity().startService(MedicationUtils.buildSnoozeIntent(this.fragment.getActivity(), this.fragment.mNotificationInfo));
        this.fragment.closeAdherenceViewer();
    }
}
