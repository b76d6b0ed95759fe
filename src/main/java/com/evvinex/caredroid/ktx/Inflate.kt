package com.evvinex.caredroid.ktx

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates the layout; themed uses the app theme's inflater ([inflater]) instead of the plain one.
 */
fun Context.inflate(@LayoutRes layoutRes: Int, root: ViewGroup? = null, attachToRoot: Boolean = false,
                    themed: Boolean = false): View =
    (if (themed) inflater() else LayoutInflater.from(this)).inflate(layoutRes, root, attachToRoot)
