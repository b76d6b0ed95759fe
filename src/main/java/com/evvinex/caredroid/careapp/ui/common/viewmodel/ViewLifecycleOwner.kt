/*
 * Supplies a standalone lifecycle whose state changes only when code holding the exposed registry
 * moves it, for example through handleLifecycleEvent.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A LifecycleOwner backed by its own LifecycleRegistry.
 */
class ViewLifecycleOwner : LifecycleOwner {
    @JvmField
    val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): LifecycleRegistry {
        return lifecycleRegistry
    }
}
