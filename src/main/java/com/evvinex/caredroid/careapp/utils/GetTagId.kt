package com.evvinex.caredroid.careapp.utils

/**
 * Log/fragment tag for a class: the simple name of the receiver's class, or of the enclosing class
 * when the receiver is a companion object.
 */
fun Any.getTagId(): String {
    val clazz = javaClass
    return if (clazz.simpleName == "Companion" && clazz.enclosingClass != null) clazz.enclosingClass.simpleName
    else clazz.simpleName
}
