package com.evvinex.caredroid.careapp.amalia

import androidx.fragment.app.Fragment

import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

/**
 * The nearest enclosing fragment (or else the activity) that is a [ModuleCallback]; the no-op
 * fallback when none is.
 */
fun Fragment.findClosestModuleCallback(): ModuleCallback {
    var parent = parentFragment
    while (parent != null) {
        if (parent is ModuleCallback) return parent
        parent = parent.parentFragment
    }
    return activity as? ModuleCallback ?: ModuleCallback.Fallback.INSTANCE
}
