package com.evvinex.caredroid.careapp.ui.modules.share;

import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;

/**
 * Implemented by the host activity to learn when the helper invitation screen is finished.
 */
public interface ShareWithSomeoneEditFragment$Callback {
    /**
     * Notifies that the natural end of such fragment was asked.
     *
     * @param state The {@link BaseActivity.EditState} reached.
     */
    void onBelovedHelperSomeoneEndAsked(BaseActivity.EditState state);
}
