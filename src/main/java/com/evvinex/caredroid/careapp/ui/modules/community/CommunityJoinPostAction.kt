package com.evvinex.caredroid.careapp.ui.modules.community

import android.os.Parcelable

/**
 * For any class that need to trigger an action post joining Community
 */
interface CommunityJoinPostAction : Parcelable {

    /**
     * Called once after a successful join, just before the join screen closes.
     */
    fun perform()
}
