package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class AdherenceEditFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$$ViewInjector$1(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public final void doClick(View view) {
        this.fragment.avatarCircleClicked(view);
    }
}
