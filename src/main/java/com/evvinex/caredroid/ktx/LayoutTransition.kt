package com.evvinex.caredroid.ktx

import android.animation.LayoutTransition

/** Disables each of the given transition types. */
fun LayoutTransition.disableTransitionTypes(vararg transitionTypes: Int) {
    transitionTypes.forEach { disableTransitionType(it) }
}
