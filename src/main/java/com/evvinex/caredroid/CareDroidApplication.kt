/*
 * Starts the process-wide services when the app starts, in the order its singletons depend on each
 * other, and measures that startup with a performance trace that opens first and closes last.
 * Along the way it builds the community API client from the configured domain, ties crash
 * reporting and analytics to the session's person id, and sets up attribution and remote config.
 * An ApplicationController callback then handles app-level lifecycle events: entering the
 * foreground registers the platform broadcast receiver, entering the background unregisters it,
 * and installs and version updates run one-off migrations. ImplicitBroadcastManager's receiver
 * list and flags are the state shared between those two callbacks.
 */
package com.evvinex.caredroid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.evvinex.caredroid.ktx.whenLoggable

import com.appsflyer.AppsFlyerLib
import com.jalvibex.library.Jalvibex
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.DebugPrefs
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper
import com.evvinex.caredroid.careapp.controller.ApplicationController
import com.evvinex.caredroid.careapp.controller.AppsFlyerController
import com.evvinex.caredroid.careapp.controller.FirebaseRemoteConfigController
import com.evvinex.caredroid.careapp.controller.InstallReferrerController
import com.evvinex.caredroid.careapp.controller.LinksController
import com.evvinex.caredroid.careapp.controller.MetricsController
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController
import com.evvinex.caredroid.careapp.controller.OptionsController
import com.evvinex.caredroid.careapp.controller.PaymentController
import com.evvinex.caredroid.careapp.controller.PerformanceController
import com.evvinex.caredroid.careapp.controller.PushNotificationController
import com.evvinex.caredroid.careapp.controller.ReferralController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.controller.StorageController
import com.evvinex.caredroid.careapp.receiver.PlatformReceiver
import com.evvinex.caredroid.careapp.service.ImplicitBroadcastManager
import com.evvinex.caredroid.careapp.service.api.community.CommunityExecutor
import com.evvinex.caredroid.careapp.service.executor.ApolloExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.interceptor.community.CommunityInterceptor
import com.evvinex.caredroid.careapp.service.notification.AlertManager
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt
import com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.utils.Formatter
import com.evvinex.caredroid.careapp.utils.DateTimeTypeConverter
import com.evvinex.caredroid.careapp.utils.FileCache
import com.evvinex.caredroid.careapp.utils.FileCacheController
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.UnitSystem
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.GsonBuilder

import java.security.MessageDigest

import net.danlew.android.joda.JodaTimeAndroid

import org.joda.time.DateTime

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Application subclass that runs all of its setup in onCreate, on the main thread, before any
 * activity or receiver of the process starts.
 */
open class CareDroidApplication : MultiDexApplication() {

    override fun onCreate() {
        // The trace is kept in PerformanceController.traces under the same key that the last
        // statement removes, so other code can look it up while startup runs.
        val trace = FirebasePerformance.getInstance().newTrace("Application.onCreate()")
        trace.start()
        PerformanceController.traces["Application.onCreate()"] = trace

        // The trace starts before the superclass setup, so that work is part of the measured time.
        super.onCreate()

        // Stored first, so code that reads the global application during the setup below finds it
        // set.
        ContextHolder.application = this
        val context = applicationContext as Application
        // Starts the bug-reporting SDK with log capture and crash reports on, and with video,
        // screenshots and the shake, notification and network-monitor triggers off.
        Jalvibex.launch(context, "YOUR_JALVIBEX_APP_TOKEN", hashMapOf<String, Any>(
            "CaptureLogs" to true,
            "CrashReport" to true,
            "ExtendedVideoMode" to false,
            "MonitorNetwork" to false,
            "MaxRecordingTime" to 60,
            "NotificationBarTrigger" to false,
            "RecordHttpBodyWithoutType" to true,
            "ServiceMode" to false,
            "ShakeToReport" to false,
            "UseSdCard" to false,
            "ScreenshotEnabled" to false,
            "VideoEnabled" to false,
            "VideoScale" to 0.5,
            "WifiOnlyUpload" to false
        ))
        // The handler is installed early so later startup failures reach it; how loudly it crashes
        // is switched by the foreground and background callbacks below.
        CareDroidExceptionHandler.applyExceptionHandler()
        CareDroidBugReport.addCrashExtraData("flavor", "flagship")

        DebugPrefs.create(applicationContext)
        ModulesProvider.createInstance(applicationContext)
        NotificationManagerExt.createInstance(applicationContext)
        MetricsController.createInstance(applicationContext)
        JodaTimeAndroid.init(applicationContext)
        CareDroidTheme.createInstance(applicationContext)
        AsyncTaskCompat.init()
        FileCacheController.createInstance(applicationContext)
        FileCache.init(applicationContext, "uploads")
        HttpExecutor.createInstance(applicationContext)
        CareDroidPicasso.with(applicationContext)
        SettingsController.createInstance(applicationContext)
        // Needs the SettingsController instance created on the previous line; getInstance before
        // createInstance would not find it.
        SettingsController.getInstance().setLastAppTime()
        ApolloExecutor.createInstance(applicationContext)

        // Community API client, served from the "community." subdomain of the configured domain
        CommunityExecutor.context = this
        // The community host is built by prefixing the configured authority, keeping scheme, port
        // and path: an authority "host:8080" becomes "community.host:8080".
        val czDomain = Uri.parse(SettingsController.getInstance().getCzDomain())
        CommunityExecutor.baseUrl = czDomain.buildUpon()
            .encodedAuthority("community." + czDomain.encodedAuthority)
            .build()
            .toString()
        // newBuilder starts from the shared HTTP client's settings and interceptors, so
        // HttpExecutor must already exist; only the community requests also pass through
        // CommunityInterceptor.
        CommunityExecutor.client = HttpExecutor.getInstance().getClient().newBuilder()
            .addInterceptor(CommunityInterceptor(CommunityExecutor.context))
            .build()
        // The DateTime adapter handles Joda dates, while the date format applies to java.util.Date
        // fields; lenient parsing accepts JSON that strict mode would reject.
        CommunityExecutor.gson = GsonBuilder()
            .registerTypeAdapter(DateTime::class.java, DateTimeTypeConverter())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .setLenient()
            .create()
        // Retrofit rejects a base URL whose path does not end in a slash, so the configured
        // domain's path decides whether this build throws.
        CommunityExecutor.retrofit = Retrofit.Builder()
            .baseUrl(CommunityExecutor.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(CommunityExecutor.gson))
            .client(CommunityExecutor.client)
            .build()

        SessionController.createInstance(applicationContext)
        // The person id goes to the bug reporter as both the user attribute and the email, so
        // reports can be matched to a session.
        val personId = SessionController.getInstance().getPersonId()
        Jalvibex.setAttribute("userId", personId)
        Jalvibex.setEmail(personId)
        ReferralController.createInstance(this)

        // The context is set before the isSdkEnabled check and the init call, which read it; the
        // controller object also serves as the conversion listener.
        AppsFlyerController.appContext = this
        if (AppsFlyerController.isSdkEnabled) {
            val appsFlyer = AppsFlyerLib.getInstance()
            appsFlyer.init(AppsFlyerController.devKey, AppsFlyerController, AppsFlyerController.appContext)
            appsFlyer.start(AppsFlyerController.appContext)
            appsFlyer.setAppInviteOneLink("YOUR_ONELINK_ID")
        }

        Analytics.createInstance(applicationContext, "YOUR_ANALYTICS_REPORT_ID", "com.evvinex.caremobile.medications")
        OptionsController.createInstance(applicationContext)
        // The callback methods run later, on app-level lifecycle events, not during onCreate.
        ApplicationController.createInstance(applicationContext, object : ApplicationController.Callback {
            override fun onAppBackgrounded(activity: Activity) {
                whenLoggable("CZCrash", "CZCrash", "setBackgrounded()")
                // Crashes are reported quietly while no activity is visible.
                CareDroidExceptionHandler.crashLoudly = false
                FirebaseRemoteConfigController.fetchConfigAsync()

                // Unregisters the platform receivers unless a registration was skipped for this app
                val manager = ImplicitBroadcastManager.INSTANCE
                val context = this@CareDroidApplication
                // Getting here while the receivers are not registered means backgrounded without a
                // matching foreground, and the exception stops the app.
                if (!manager.mReceiversInitialized) {
                    throw IllegalStateException("Foreground receivers have not been registered. Did you forget to register?")
                }
                // A foreground request that was skipped because the receivers were already up is
                // consumed here instead of unregistering. For example: foreground registers, a
                // second foreground is skipped, the first background consumes the skip, and the
                // second background unregisters.
                if (manager.mSkippedRequests.contains(CareDroidApplication::class.java)) {
                    manager.mSkippedRequests.remove(CareDroidApplication::class.java)
                } else {
                    for (receiver in manager.mRegisteredReceivers) {
                        context.unregisterReceiver(receiver)
                    }
                    // Reset together with the list so the next foreground registers a fresh
                    // receiver.
                    manager.mReceiversInitialized = false
                    manager.mRegisteredReceivers.clear()
                }
                ReferralController.getInstance().setAppBackgrounded(true)
            }

            override fun onAppForegrounded(activity: Activity) {
                whenLoggable("CZCrash", "CZCrash", "setForegrounded()")
                CareDroidExceptionHandler.crashLoudly = true

                // Registers the platform receivers, or remembers the request if they already are
                val manager = ImplicitBroadcastManager.INSTANCE
                val context = this@CareDroidApplication
                val receiverOwner = context.javaClass
                // When receivers are already registered, only the request is recorded, so the
                // matching background leaves them in place.
                if (manager.mReceiversInitialized) {
                    manager.mSkippedRequests.add(receiverOwner)
                } else {
                    val receiver = PlatformReceiver()
                    val filter = IntentFilter()
                    // These are the connectivity change and device storage low/ok broadcasts,
                    // which PlatformReceiver hears only while it is registered from here.
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                    filter.addAction("android.intent.action.DEVICE_STORAGE_LOW")
                    filter.addAction("android.intent.action.DEVICE_STORAGE_OK")
                    context.registerReceiver(receiver, filter)
                    manager.mRegisteredReceivers.add(receiver)
                    manager.mReceiversInitialized = true
                }
                // Asks settings to refresh the time zone, since it may have changed while the app
                // was away.
                SettingsController.getInstance().setUpdateTimezone(true)
            }

            override fun onInstall() {
                InstallReferrerController.acquireInstallReferrer()
            }

            override fun onUpdate(oldVersion: Int, newVersion: Int) {
                // On a version change the old HTTP cache is dropped and module settings migrate
                // from oldVersion to newVersion.
                HttpExecutor.getInstance().deleteLegacyCache()
                ModulesProvider.getInstance().updateModuleSettings(applicationContext, oldVersion, newVersion)

                val prefs = DebugPrefs.get()
                // Debug preferences are wiped and then refilled with defaults, so values from the
                // previous version do not survive.
                prefs.mPrefs.edit().clear().apply()
                DebugPrefs.initDefault(prefs.mPrefs)

                // The update is tracked only for a signed-in session, and trackOnce keys it so the
                // event is sent once per key.
                if (SessionController.getInstance().isSessionActive()) {
                    Analytics.getInstance().trackEvent(
                        Analytics.Event.builder()
                            .trackOnce("9.5.2.0 (flagship)")
                            .event("Application")
                            .type("Update")
                            .customProperty("Previous version", oldVersion)
                            .build()
                    )
                }
                // commit writes synchronously, so the experiments flag is already false before any
                // later reads.
                OptionsController.getInstance().mPrefs.edit()
                    .putBoolean(OptionsController.PREFS_EXPERIMENTS_INITIALIZED, false)
                    .commit()
            }
        })
        NetworkController.createInstance(applicationContext)
        StorageController.createInstance(applicationContext)
        Formatter.CZFormatter.createInstance(applicationContext)
        PushNotificationController.createInstance(applicationContext)
        // Only set when absent, so preferences already assigned are kept.
        if (UnitSystem.sPrefs == null) {
            UnitSystem.sPrefs = applicationContext.getSharedPreferences(UnitSystem.PREFS, Context.MODE_PRIVATE)
        }
        TrackingRegistry.createInstance(applicationContext)
        OneShotLocalAlertManager.createInstance(applicationContext)
        AlertManager.createInstance(applicationContext)
        // Build details are logged only when the CZBuild tag is enabled at DEBUG level, which is
        // normally done through a system log property.
        if (Log.isLoggable("CZBuild", Log.DEBUG)) {
            val sb = StringBuilder()
            sb.append("BUILD INFOS: ").append("\n")
            sb.append(" - Git commit: ").append("ec3e2aa39c041eb90d52879ed7fadb5a997c1059").append("\n")
            sb.append(" - Is Debug: ").append(false).append("\n")
            sb.append(" - HTTP etag cache enabled: ").append(true).append("\n")
            sb.append(" - HTTP gzip content enabled: ").append(true).append("\n")
            sb.append(" - HTTP User agent: ").append("\n").append(HttpExecutor.getHttpUserAgent(this)).append("\n")
            sb.append(" - HTTP accept header version: ").append(1).append("\n")
            sb.append(" - Domain: ").append(SettingsController.getInstance().getCzDomain()).append("\n")
            sb.append(" - API path: ").append(SettingsController.getInstance().getCzApiPath()).append("\n")
            sb.append(" - Analytics report ID: ").append("YOUR_ANALYTICS_REPORT_ID").append("\n")
            sb.append(" - Version name: ").append(PlatformUtils.getVersionNameSilently(this)).append("\n")
            sb.append(" - Version code: ").append(PlatformUtils.getVersionCodeSilently(this)).append("\n")
            sb.append(" - Database version: ").append(EvviNexDatabaseHelper.databaseVersion).append("\n")

            // SHA hash of the signing certificate; the last signature wins
            var buildHash: String? = null
            try {
                val signatures = applicationContext.packageManager
                    .getPackageInfo("com.evvinex.caredroid.careapp.medications", PackageManager.GET_SIGNATURES)
                    .signatures
                for (signature in signatures) {
                    // The "SHA" algorithm is SHA-1, and each pass overwrites buildHash, so only
                    // the last signature's hash is logged; Base64.DEFAULT ends the string with a
                    // newline.
                    val digest = MessageDigest.getInstance("SHA")
                    digest.update(signature.toByteArray())
                    buildHash = Base64.encodeToString(digest.digest(), Base64.DEFAULT)
                }
            } catch (e: Exception) {
                // On failure the error is passed to the exception manager and buildHash stays
                // null, which is logged as "null".
                CareAppException.manageException(this, TAG, "Failed to get the signing hash key.", e, null)
            }
            sb.append(" - Build hash: ").append(buildHash).append("\n")
            Log.d(TAG, sb.toString())
            Log.d("CZBuild", applicationContext.resources.configuration.toString())
        }
        // Created only once per process; an existing instance is reused.
        if (PaymentController.sInstance == null) {
            PaymentController.sInstance = PaymentController(applicationContext.applicationContext)
        }
        WebFlowViewController.createInstance(applicationContext)
        LinksController.createInstance(applicationContext)
        OnboardingExperimentController.createInstance(applicationContext)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Firebase must be initialized before the remote config instance below is requested.
        FirebaseApp.initializeApp(applicationContext)

        // Settings and in-app defaults are applied once per process, so until a fetch completes,
        // lookups return defaultConfig; fetches happen later, when the app is backgrounded.
        if (!FirebaseRemoteConfigController.remoteConfigInitialized) {
            val config = FirebaseRemoteConfigController.firebaseInstance()
            config.setConfigSettings(
                FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build()
            )
            config.setDefaults(FirebaseRemoteConfigController.defaultConfig)
            FirebaseRemoteConfigController.remoteConfigInitialized = true
        }

        // The non-null assertion throws NullPointerException if the entry was removed from the map
        // during startup; otherwise the trace stops here, after all setup.
        PerformanceController.traces.remove("Application.onCreate()")!!.stop()
    }

    companion object {
        /**
         * The simple class name, used as the log tag for the build info and the signing-hash
         * error.
         */
        @JvmField
        val TAG: String = CareDroidApplication::class.java.simpleName
    }

}
