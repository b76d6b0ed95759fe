package com.evvinex.caredroid.ktx

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView

/** Smooth-scrolls so the child view sits offset pixels below the top of the scroll container. */
fun ViewGroup.scrollTo(child: View, offset: Int) {
    post {
        var top = child.top
        var parent = child.parent
        while (parent is View && parent !== this) {
            top += parent.top
            parent = parent.parent
        }
        val y = (top - offset).coerceAtLeast(0)
        when (this) {
            is ScrollView -> smoothScrollTo(0, y)
            is NestedScrollView -> smoothScrollTo(0, y)
            else -> scrollTo(0, y)
        }
    }
}
