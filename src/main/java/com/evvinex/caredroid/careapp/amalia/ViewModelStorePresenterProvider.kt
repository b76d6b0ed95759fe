/*
 * Supplies a BasePresenter kept in the ViewModel store of an activity or fragment, so one instance
 * outlives configuration changes. Each call builds a saved-state factory and asks the store for
 * the presenter, and the factory runs only when none is stored yet.
 */
package com.evvinex.caredroid.careapp.amalia

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner
import com.talmetec.amalia.core.BasePresenter

internal class ViewModelStorePresenterProvider(
   val externalHooks: (BasePresenter.() -> Unit)?,
   val lifecycleOwner: LifecycleOwner,
   val savedStateRegistryOwner: SavedStateRegistryOwner,
   val defaultArgs: Bundle?,
   val presenterCreator: () -> BasePresenter
) : () -> BasePresenter {

   override fun invoke(): BasePresenter {
      val factory = object : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, defaultArgs) {
         @Suppress("UNCHECKED_CAST")
         override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
         ): T {
            // Runs only on the first lookup for this owner and key; later calls return the stored
            // presenter, so the creator and hooks are not repeated.
            val presenter: BasePresenter = presenterCreator.invoke()
            // Hooks run on the fresh presenter before initializePresenter gets the saved state
            // handle, which is restored from savedStateRegistryOwner with defaultArgs as defaults.
            externalHooks?.invoke(presenter)
            presenter.initializePresenter(lifecycleOwner.application, handle)
            // The unchecked cast holds because BasePresenter is the only class ever requested from
            // this factory.
            return presenter as T
         }
      }
      // Only activities and fragments own a ViewModel store here; any other owner throws. The
      // lookup is keyed by the creator's class, so each call site keeps its own presenter per owner.
      val presenter: BasePresenter = when (lifecycleOwner) {
         is FragmentActivity -> ViewModelProvider(lifecycleOwner, factory)[presenterCreator.javaClass.name, BasePresenter::class.java]
         is Fragment -> ViewModelProvider(lifecycleOwner, factory)[presenterCreator.javaClass.name, BasePresenter::class.java]
         else -> throw IllegalStateException("Unsupported lifecycle owner detected.")
      }

      return presenter

   }
}
