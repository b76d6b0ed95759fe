package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvinex.caredroid.careapp.ui.view.Badge

/**
 * A view model holding the badge a [com.evvinex.caredroid.careapp.ui.view.BadgeView] shows (null:
 * no badge).
 */
abstract class BadgeViewModel : ViewModel() {

    val badgeLiveData = MutableLiveData<Badge?>()
}
