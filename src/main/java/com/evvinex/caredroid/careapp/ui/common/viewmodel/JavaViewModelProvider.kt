/*
 * Gets a fragment's activity-scoped ViewModel from a creator lambda. Each provide() call runs the
 * creator. The framework then stores that instance under its runtime class name. It sets the
 * application and registers listeners only when the instance is newly stored.
 */
package com.evvinex.caredroid.careapp.ui.common.viewmodel

import androidx.lifecycle.ViewModelProviders
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.CareDroidApplication

class JavaViewModelProvider<out V : BaseViewModel> constructor(
    val fragment: Fragment,
    val viewModelCreator: () -> BaseViewModel) {
    fun provide(): V = lazy(LazyThreadSafetyMode.NONE) {
        val viewModel = viewModelCreator()
        ViewModelProviders.of(fragment.activityOrThrow(),
            object : ViewModelProvider.Factory {
                // Ignores the requested class and returns the prebuilt instance; the cast to VM is
                // unchecked.
                override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM = (
                    viewModel).apply {
                    if (this is BaseAndroidViewModel) {
                        setApplication(fragment.activityOrThrow().application as CareDroidApplication)
                    }
                    registerListeners()
                } as VM
            }).get(viewModel.javaClass.name, viewModel.javaClass)
    }.value as V
}
