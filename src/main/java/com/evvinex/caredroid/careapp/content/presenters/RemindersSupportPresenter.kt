package com.evvinex.caredroid.careapp.content.presenters

import com.talmetec.amalia.ext.mainScope
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.base.isSupported
import com.evvinex.caredroid.careapp.ui.common.queryable.queryBuilderOf
import com.talmetec.amalia.core.BasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pushes one state per bound view lifecycle owner and per checkIfUnsupported() call, telling
 * whether any non-deleted medication or sample reminder fails isSupported().
 */
internal class RemindersSupportPresenter : BasePresenter() {

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        checkIfUnsupported()
    }

    /**
     * Runs the check again and pushes its state (the home screen asks on each resume).
     */
    fun checkIfUnsupported() {
        // Work is launched on the scope from getMainScope(this), not on a scope tied to the bound
        // owner.
        this.mainScope.launch {
            // The whole check, including the state push, runs off the main thread
            withContext(Dispatchers.Default) {
                val hasUnsupportedRemindersQuery = withContext(Dispatchers.Default) {
                    queryBuilderOf<Medication>().apply {
                        where().eq("is_deleted", false)
                    }.query()
                }.any { medication ->
                    medication.reminders.any { !it.isSupported }
                }

                // The || short-circuits, so the sample reminder query only runs when no medication
                // has an unsupported reminder.
                val result = hasUnsupportedRemindersQuery ||
                    // If we don't find unsupported reminders in medication, then we search in the samples reminders
                    withContext(Dispatchers.Default) {
                        queryBuilderOf<SampleReminder>().apply {
                            where().eq("is_deleted", false)
                        }.query()
                    }.any { it.isSupported.not() }

                // With no rows in either table, nothing is unsupported and AllRemindersSupported
                // is pushed.
                if (result) {
                    pushState(RemindersSupportViewState.UnsupportedReminder)
                } else {
                    pushState(RemindersSupportViewState.AllRemindersSupported)
                }
            }
        }
    }
}
