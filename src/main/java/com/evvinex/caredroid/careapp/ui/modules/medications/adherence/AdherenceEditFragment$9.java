package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.MenuItem;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.support.v7.widget.Toolbar;

class AdherenceEditFragment$9 implements Toolbar.OnMenuItemClickListener {
    private AdherenceEditFragment fragment;

    AdherenceEditFragment$9(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_medication_share:
                this.fragment.mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(this.fragment.mUri).on("medications_share_previews").build());
                return true;
            default:
                return false;
        }
    }
}
