/*
 * Offers lazy fragment extensions that fetch persistent ViewModels from
 * PersistentViewModelProvider by application, or activity-scoped ViewModels from the framework
 * store. Both do no work until the Lazy is first read. The persistent path throws
 * IllegalStateException if it is read while the fragment is detached. The framework path calls its
 * creator only when the activity holds no instance of that class.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.ViewModelProviders
import android.app.Activity
import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.PersistentViewModelProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.CareDroidApplication

/**
 * This method helps getting an instance of a persistent viewModel for a fragment.
 * See [PersistentViewModelProvider] for more details.
 */
inline fun <reified VM : PersistentViewModel> Fragment.persistentViewModelProvider(
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.NONE,
    crossinline fallbackViewModelCreator: () -> VM
): Lazy<VM> = lazy(mode) {
    // The activity is checked before the application, so a detached fragment reports the
    // detached-fragment message rather than the onCreate one.
    val application = checkApplication(checkActivity(this))
    PersistentViewModelProvider.with<VM>(application) { fallbackViewModelCreator() }
}

fun checkApplication(activity: Activity): Application = activity.application
    ?: throw IllegalStateException(
        "Your activity/fragment is not yet attached to " +
            "Application. You can't request ViewModel before onCreate call.")

fun checkActivity(fragment: Fragment): Activity = fragment.activity
    ?: throw IllegalStateException("Can't create ViewModelProvider for detached fragment")

/**
 * This method helps getting an instance of a viewModel for a fragment.
 */
inline fun <reified VM : ViewModel> Fragment.viewModelProvider(
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.NONE,
    crossinline fallbackViewModelCreator: () -> VM
): Lazy<VM> = lazy(mode) {
    // Scoped to the activity, so fragments of one activity share the instance keyed by VM's class.
    ViewModelProviders.of(activityOrThrow(),
        object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM = (
                fallbackViewModelCreator()).apply {
                if (this is BaseAndroidViewModel) {
                    setApplication(this@viewModelProvider.activityOrThrow().application as CareDroidApplication)
                }
                // Listener registration is type-checked separately, since VM need only be a
                // ViewModel.
                if (this is BaseViewModel) {
                    registerListeners()
                }
            } as VM
        })[VM::class.java]
}
