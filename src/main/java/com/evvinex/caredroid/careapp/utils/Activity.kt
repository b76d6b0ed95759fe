package com.evvinex.caredroid.careapp.utils

import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * The activity hosting the view, found through the (possibly wrapped) context; throws when the
 * view is not attached to a FragmentActivity.
 */
fun View.activity(): FragmentActivity {
    var context = context
    while (context is ContextWrapper) {
        if (context is FragmentActivity) return context
        context = context.baseContext
    }
    throw IllegalStateException("View is not hosted by a FragmentActivity")
}
