/*
 * Lets += append one item or a whole list to a LiveData-held list, starting from a new empty list
 * when none is held. The held list is changed in place and reassigned, so observers are notified.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.MutableLiveData

operator fun <T> MutableLiveData<MutableList<T>>.plusAssign(values: List<T>) {
    value = (value ?: mutableListOf()).apply { addAll(values) }
}

operator fun <T> MutableLiveData<MutableList<T>>.plusAssign(value: T) {
    this.value = (this.value ?: mutableListOf()).apply { add(value) }
}
