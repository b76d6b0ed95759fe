package com.evvinex.caredroid.careapp.ui.welcome

import com.evvinex.caredroid.careapp.model.base.BaseCredentials
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCredentials
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials
import com.evvinex.caredroid.careapp.model.base.SessionCredentials
import com.evvinex.caredroid.careapp.model.base.SessionVoucherCredentials
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import org.json.JSONArray

/**
 * "Preboarding action" events of the welcome pages. Pages are the welcome page numbers: 1 is the
 * sign-in page, 2 the sign-up page and 4 the sign-in dialog; any other page resolves to null.
 */
object WelcomePageAnalytics {

    private const val EVENT = "Preboarding action"

    @JvmStatic
    fun resolveAnalyticsPage(page: Int): String? = when (page) {
        WelcomeAuthFragment.Mode.SIGN_IN -> "Sign in"
        WelcomeAuthFragment.Mode.SIGN_UP -> "Sign up"
        4 -> "Sign in dialog"
        else -> null
    }

    @JvmStatic
    fun resolveAnalyticsAction(page: Int): String? = when (page) {
        WelcomeAuthFragment.Mode.SIGN_IN, 4 -> "Sign in"
        WelcomeAuthFragment.Mode.SIGN_UP -> "Sign up"
        else -> null
    }

    /**
     * The action the credentials were made for; null for unknown credentials.
     */
    @JvmStatic
    fun resolveAnalyticsAction(credentials: BaseCredentials?): String? = when (credentials) {
        is SessionCreationCredentials -> "Sign up"
        is ExternalSessionCredentials -> "Authenticate with Google"
        is SessionCredentials -> "Sign in"
        is SessionVoucherCredentials -> "Sign up with voucher"
        else -> null
    }

    @JvmStatic
    fun trackPageLoad(page: String?) {
        Analytics.Event.builder()
                .event(EVENT)
                .page(page)
                .action("Page loaded")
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
    fun trackError(page: String?, action: String?, error: String) {
        Analytics.Event.builder()
                .event(EVENT)
                .page(page)
                .action(action)
                .result("Error")
                .error(error)
                .build()
                .track()
    }

    @JvmStatic
    fun trackNoInternet(page: String?, action: String?) {
        trackError(page, action, "No internet connection")
    }

    /**
     * @param page the welcome page number the fields were left blank on
     * @param fields names of the blank fields
     */
    @JvmStatic
    fun trackMissingFields(page: Int, fields: JSONArray) {
        Analytics.Event.builder()
                .event(EVENT)
                .page(resolveAnalyticsPage(page))
                .action(resolveAnalyticsAction(page))
                .result("Missing fields")
                .blankFields(fields)
                .build()
                .track()
    }
}
