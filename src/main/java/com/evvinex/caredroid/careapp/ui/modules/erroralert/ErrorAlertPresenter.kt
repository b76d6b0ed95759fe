/*
 * Drives the error alert module by choosing which alert to render and by reacting to dismiss and
 * call-to-action events from the view. refreshState fills errorAlertParameters on a background
 * dispatcher and pushes a render state; it runs when a view lifecycle is bound and after each
 * complete, successful sync. A dismissal stores a timestamp in the module's local settings, and
 * isViewableForCurrentDay reads it back.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import com.talmetec.amalia.ext.mainScope
import android.app.Activity

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.model.ErrorAlert
import com.evvinex.caredroid.careapp.model.Settings
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent

import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import app.util.SharedHelpers

class ErrorAlertPresenter(val inapp: Boolean) : BaseCareDroidPresenter(true) {

    /**
     * Assigned only inside refreshState's coroutine, yet dismiss and ctaAsked read it, so an event
     * handled before the first refresh assigns it throws on the uninitialized lateinit.
     */
    private lateinit var errorAlertParameters: ErrorAlertParameters

    private var settings: ErrorAlertLocalSettings = SharedHelpers.getModuleSettingsByName("excluded_user") as ErrorAlertLocalSettings

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        refreshState()
    }

    /**
     * In-app without a sign-out request, the dismissal time is stored before closing so the alert
     * stays hidden until the next day; with sign-out asked, the activity must be a BaseActivity.
     */
    private fun dismiss(activity: Activity?, data: AmaliaModuleData) {
        if (inapp) {
            if (!errorAlertParameters.signOutAsked) {
                settings.updateErrorAlertDismissedTimestamp()
                exit(data)
            } else {
                BaseActivity.signout(activity as BaseActivity)
            }
        } else {
            exit(data)
        }
    }

    private fun exit(data: AmaliaModuleData) {
        val moduleUri = ModuleUri.performActionEditCloseCancelled().forEveryone().build()
        data.moduleCallback.onModuleActionAsked(moduleUri)
    }

    private fun ctaAsked(activity: Activity?) {
        val errorAlert = errorAlertParameters.errorAlert
        // A tap does nothing unless an alert is loaded and its button URL is non-empty.
        if (errorAlert != null && errorAlert.buttonUrl.isNotEmpty()) {
            IntentUtils.launchBrowserIntent(activity, errorAlert.buttonUrl)
        }
    }

    @Subscribe
    fun onSyncFinishedChanged(event: SyncEvent) {
        // Only a successful sync at progress 100 that left the session unchanged triggers a
        // rerender.
        if (CareDroidException.isSuccess(event.mResult) && event.mProgress == 100 && !SessionController.getInstance().isSessionChanged()) {
            refreshState()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        if (event is ErrorAlertViewEvent.DismissAsked) {
            dismiss(event.activity, event.moduleData)
        } else if (event is ErrorAlertViewEvent.CtaAsked) {
            ctaAsked(event.activity)
        }
    }

    fun isViewableForCurrentDay(): Boolean {
        val timestamp = settings.getErrorAlertDismissedTime()
        if (timestamp.isNullOrEmpty()) {
            return true
        }

        val now: DateTime = DateTime.now(DateTimeZone.forTimeZone(TimeZone.getDefault()))
        val dismissedTime = DateUtils.getDateTimeFromTimestamp(timestamp, TimeZone.getDefault())

        // Example: dismissed at 22:00 on one day, plus one day gives 22:00 the next day, and its
        // start of day is midnight, so the alert shows again from just after that midnight, about
        // two hours later.
        val tomorrow = dismissedTime.plusDays(1)
        val condition: Boolean = now.isAfter(tomorrow.withTimeAtStartOfDay());

        return condition
    }

     fun refreshState(alert: ErrorAlert? = null) {
        this.mainScope.launch {
            withContext(Dispatchers.Default) {

                errorAlertParameters = ModuleUri.getParcelableArguments<ErrorAlertParameters>(uri, ErrorAlertParameters.KEY) ?: ErrorAlertParameters(alert)

                // Only an in-app alert with no sign-out pending, no logout in progress and no
                // dismissal today is reloaded from the stored Settings singleton; nothing is
                // pushed if that row has no alert.
                if (inapp && !errorAlertParameters.signOutAsked && !SessionController.getInstance().mIsLoggingOut && isViewableForCurrentDay()) {
                    // Load the stored settings singleton
                    val builder = SharedHelpers.queryBuilderChecked(Settings::class.java, "this")
                    builder.where().eq("id", "singleton")
                    // This local shadows the settings field only inside this branch, so the else
                    // branch clears the field.
                    val settings = builder.queryForFirst() as Settings?

                    val updatedAlert = settings?.errorAlert
                    if (updatedAlert != null) {
                        errorAlertParameters.errorAlert = updatedAlert
                        val action = ErrorAlertViewState.RenderErrorAlert(updatedAlert, inapp)
                        pushState(action)
                    }
                } else {
                    val errorAlert = errorAlertParameters.errorAlert
                    if (errorAlert != null) {
                        // This branch always renders the alert as dismissible, whatever inapp is.
                        pushState(ErrorAlertViewState.RenderErrorAlert(errorAlert, true))
                    }

                    if (errorAlertParameters.signOutAsked) {
                        settings.clear()
                    }
                }
            }
        }
    }
}
