package com.evvinex.caredroid.careapp.ui.welcome

import com.evvinex.caredroid.careapp.model.base.BaseCredentials
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCredentials
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials
import com.evvinex.caredroid.careapp.model.base.SessionCredentials
import com.evvinex.caredroid.careapp.model.base.SessionVoucherCredentials
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import org.json.JSONArray

/**
 * The "Preboarding action" analytics of the welcome pages. Page modes: 1 sign in, 2 sign up (the
 * WelcomeAuthFragment modes), 4 the sign-in dialog; any other mode names no page.
 */
object WelcomePageAnalytics {

    private const val EVENT = "Preboarding action"

    @JvmStatic
    fun resolveAnalyticsPage(mode: Int): String? = when (mode) {
        1 -> "Sign in"
        2 -> "Sign up"
        4 -> "Sign in dialog"
        else -> null
    }

    @JvmStatic
    fun resolveAnalyticsAction(mode: Int): String? = when (mode) {
        1, 4 -> "Sign in"
        2 -> "Sign up"
        else -> null
    }

    /**
     * The action the given credentials stand for; null for none.
     */
    @JvmStatic
    fun resolveAnalyticsAction(credentials: BaseCredentials?): String? = when (credentials) {
        is SessionCreationCredentials -> "Sign up"
        is ExternalSessionCredentials -> "Authenticate with Google"
        is SessionVoucherCredentials -> "Sign in with voucher"
        is SessionCredentials -> "Sign in"
        else -> null
    }

    @JvmStatic
    fun trackPageLoad(page: String?) {
        Analytics.Event.builder()
                .event(EVENT)
                .page(page)
                .action("Page load")
                .build()
                .track()
    }

    @JvmStatic
    fun trackButtonPress(page: String?, button: String) {
        Analytics.Event.builder()
                .event(EVENT)
                .page(page)
                .action(button)
                .build()
                .track()
    }

    @JvmStatic
    fun trackError(page: String?, action: String?, errorDetail: String) {
        Analytics.Event.builder()
                .event(EVENT)
                .page(page)
                .action(action)
                .result("Failure")
                .error(errorDetail)
                .build()
                .track()
    }

    @JvmStatic
    fun trackNoInternet(page: String?, action: String?) {
        trackError(page, action, "No internet")
    }

    /**
     * The fields (e.g. "Email", "Password") the user left empty on the page of the given mode.
     */
    @JvmStatic
    fun trackMissingFields(mode: Int, fields: JSONArray) {
        Analytics.Event.builder()
                .event(EVENT)
                .page(resolveAnalyticsPage(mode))
                .action(resolveAnalyticsAction(mode))
                .result("Failure")
                .blankFields(fields)
                .build()
                .track()
    }
}
