/*
 * Finds or creates a child fragment of a given container class inside a parent fragment, and
 * attaches it to a view id. The class's canonical name is the fragment tag, which lets an existing
 * child be found again. New instances come by reflection from the class's newInstance(Uri) method.
 * The lifecycle check runs first, so a bad parent throws before any transaction. Only after
 * attaching is the parent registered on the container's view lifecycle.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments.container

import android.annotation.SuppressLint
import android.net.Uri
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleObserver
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment

/**
 * [BaseFragmentContainer] factory
 */
object FragmentContainerFactory {

    /**
     * Observation needs the parent to be a LifecycleObserver, and the cast in create depends on
     * this check having passed.
     */
    private fun ensureLifecycleHandled(shouldObserveLifecycle: Boolean, parentFragment: BaseFragment) {
        if (shouldObserveLifecycle && parentFragment !is LifecycleObserver) {
            throw IllegalStateException("${parentFragment::class.java.canonicalName} is not a LifecycleObserver.\nYou are only allowed to add modules when the parentFragment container has gone through its lifecycle.\nRemember to remove your observer in onDestroyView")
        }
    }

    private fun <T : BaseFragmentContainer<*>> instantiateContainer(
        containerClazz: Class<T>,
        uri: Uri,
        parentFragment: BaseFragment
    ): T {
        // Calling it with a null receiver means newInstance must be static and take exactly one
        // Uri parameter.
        val methodNewInstance = containerClazz.getMethod("newInstance", Uri::class.java)
        @Suppress("UNCHECKED_CAST")
        val moduleContainer = methodNewInstance(null, uri) as T
        // The new container copies retainInstance from its parent.
        moduleContainer.retainInstance = parentFragment.retainInstance
        return moduleContainer
    }

    @JvmOverloads
    @SuppressLint("CommitTransaction")
    fun <T : BaseFragmentContainer<*>> create(
        parentFragment: BaseFragment,
        containerClazz: Class<T>,
        @IdRes containerId: Int,
        uri: Uri,
        shouldObserveLifecycle: Boolean = true
    ): T {
        ensureLifecycleHandled(shouldObserveLifecycle, parentFragment)
        val childFragmentManager = parentFragment.childFragmentManager
        // Each class gets one tag, so a second create for the same class returns the existing
        // child and ignores the new uri.
        val tag = containerClazz.canonicalName
        var container = parentFragment.childFragmentManager.findFragmentByTag(tag) as BaseFragmentContainer<*>?

        if (container == null) {
            container = instantiateContainer(containerClazz, uri, parentFragment)
        }


        // A child found by tag but not yet added is still replaced into containerId; an added one
        // is left alone.
        if (!container.isAdded) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(containerId, container, tag)
            BaseActivity.commitSafely(parentFragment, transaction)
        }

        if (shouldObserveLifecycle) {
            container.viewLifecycle.addObserver(parentFragment as LifecycleObserver)
        }
        @Suppress("UNCHECKED_CAST")
        return container as T
    }
}
