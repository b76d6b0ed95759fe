/*
 * Supplies the invitation fragment's default callback, a single private-constructor instance that
 * only logs a warning, so a result reported while no host callback is bound is logged instead of
 * lost.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.util.Log;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

final class ShareWithInvitationEditFragment$Fallback implements ShareWithInvitationEditFragment$Callback {
    @Override
    public final void onBelovedSelfInviteEndAsked(BaseActivity.EditState state) {
        Log.w(ShareWithInvitationEditFragment.TAG,"Fallback: onBelovedSelfInviteEndAsked()");
    }

    public final static ShareWithInvitationEditFragment$Callback INSTANCE = new ShareWithInvitationEditFragment$Fallback();

    private ShareWithInvitationEditFragment$Fallback() {

    }
}
