/*
 * Wraps a Kotlin lambda in an Observer that is bound to a lifecycle owner. The variants differ
 * only in how a null emission reaches the lambda: it throws, it is skipped, or it is passed
 * through.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

// Fails with an exception when a null value is emitted.
inline fun <T> LiveData<T>.observeNonNullStrict(lifecycleOwner: LifecycleOwner,
                                                crossinline observer: (T) -> Unit) {
    this.observe(lifecycleOwner, Observer {
        observer(it!!)
    })
}

// Null values are skipped.
inline fun <T> LiveData<T>.observeNonNull(lifecycleOwner: LifecycleOwner,
                                          crossinline observer: (T) -> Unit) {
    this.observe(lifecycleOwner, Observer {
        it?.let(observer)
    })
}

/**
 * This variant passes nulls on as T?, so the caller decides what absence means.
 */
inline fun <T> LiveData<T>.observe(lifecycleOwner: LifecycleOwner,
                                   crossinline observer: (T?) -> Unit) {
    this.observe(lifecycleOwner, Observer {
        observer.invoke(it)
    })
}
