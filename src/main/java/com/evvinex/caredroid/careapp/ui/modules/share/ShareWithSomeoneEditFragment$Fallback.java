/*
 * Supplies the someone-share fragment's default callback, a single private-constructor instance
 * that only logs a warning, so results reported with no host bound are logged rather than dropped.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.util.Log;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

final class ShareWithSomeoneEditFragment$Fallback implements ShareWithSomeoneEditFragment$Callback {
    @Override
    public final void onBelovedHelperSomeoneEndAsked(BaseActivity.EditState state) {
        Log.w(ShareWithSomeoneEditFragment.TAG, "Fallback: onBelovedHelperSomeoneEndAsked()");
    }

    public final static ShareWithSomeoneEditFragment$Callback INSTANCE = new ShareWithSomeoneEditFragment$Fallback();

    private ShareWithSomeoneEditFragment$Fallback() {

    }
}
