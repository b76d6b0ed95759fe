package com.evvinex.caredroid.careapp.ui.modules.community

import android.content.Context
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BadgeViewModel
import com.evvinex.caredroid.careapp.ui.view.CounterBadge
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The badge of the community entry: the number of unread community notifications stored locally.
 */
class CommunityBadgeViewModel : BadgeViewModel() {

    /**
     * Counts the unread notifications off the main thread and posts the count (no badge at 0).
     */
    fun sync(context: Context) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val unread = try {
                Content.get().getBaseDao(CommunityNotification::class.java)
                        .queryBuilder().where().eq("read", false).countOf().toInt()
            } catch (e: Exception) {
                0
            }
            badgeLiveData.postValue(CounterBadge(unread))
        }
    }
}
