/*
 * Runs on the main looper after the save task and turns its outcome into a module action for the
 * parent. A successful save that changed something sends the edit-close-send action, and a
 * successful save that changed nothing reports a cancel. Any failure sends edit-close-failed,
 * whatever was updated. The saving dialog is hidden first in every case.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

class AdherenceEditFragment$StoreAdherenceDataPoints$1 implements Runnable {
    private final boolean success;
    private final boolean changed;
    private final AdherenceEditFragment$StoreAdherenceDataPoints store;

    AdherenceEditFragment$StoreAdherenceDataPoints$1(AdherenceEditFragment$StoreAdherenceDataPoints store, boolean success, boolean changed) {
        this.store = store;
        this.success = success;
        this.changed = changed;
    }

    @Override
    public void run() {
        this.store.fragment.hideProgressDialog();
        if (this.success) {
            if (this.changed) {
                this.store.fragment.mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseSend().forPerson(this.store.fragment.getUri()).on("adherence").build());
            } else {
                this.store.fragment.performActionCancelled();
            }
        } else {
            this.store.fragment.mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseFailed().forPerson(this.store.fragment.getUri()).on("adherence").build());
        }
    }
}
