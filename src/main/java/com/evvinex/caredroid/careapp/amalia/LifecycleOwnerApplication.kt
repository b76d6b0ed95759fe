package com.evvinex.caredroid.careapp.amalia

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

/**
 * The application of an activity or fragment owner; a fragment must be attached. Other owners
 * have no application and throw.
 */
val LifecycleOwner.application: Application
    get() = when (this) {
        is FragmentActivity -> getApplication()
        is Fragment -> requireActivity().application
        else -> throw IllegalArgumentException("No application for $this")
    }
