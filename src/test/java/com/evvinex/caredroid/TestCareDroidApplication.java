package com.evvinex.caredroid;

import android.content.Context;
import androidx.core.content.FileProvider;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.CommunityDatabaseHelper;
import com.evvinex.caredroid.careapp.content.DatabaseManager;
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper;
import com.evvinex.caredroid.careapp.content.provider.CareAppProvider;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.service.ImplicitBroadcastManager;
import com.evvinex.caredroid.careapp.service.api.community.CommunityExecutor;
import com.squareup.otto.Bus;

import androidx.lifecycle.PersistentViewModelProvider;

import org.robolectric.Robolectric;

import kotlin.jvm.functions.Function0;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Robolectric starts this in place of the manifest's Application (its "Test" + name convention), so that
 * each test starts the app as a fresh process would: the singletons of the previous test's app are
 * dropped, the manifest's content provider is created before Application.onCreate (Android does this,
 * Robolectric does not), and the app's domain setting points at the server stand-in, one per test JVM.
 */
public class TestCareDroidApplication extends CareDroidApplication {

    private static final String[] SINGLETONS = {
            "com.evvinex.caredroid.CareDroidTheme",
            "com.evvinex.caredroid.careapp.content.Content",
            "com.evvinex.caredroid.careapp.controller.SessionController",
            "com.evvinex.caredroid.careapp.controller.MetricsController",
            "com.evvinex.caredroid.careapp.controller.ApplicationController",
            "com.evvinex.caredroid.careapp.controller.SettingsController",
            // Its preferences are the first test's: a later test's landing would find the options fetched already.
            "com.evvinex.caredroid.careapp.controller.OptionsController",
            // It asks the first test's connectivity service whether the device is online.
            "com.evvinex.caredroid.careapp.controller.NetworkController",
            "com.evvinex.caredroid.careapp.controller.OnboardingExperimentController",
            "com.evvinex.caredroid.careapp.controller.PushNotificationController",
            "com.evvinex.caredroid.careapp.service.notification.AlertManager",
            "com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager",
            "com.evvinex.caredroid.careapp.ui.modules.ModulesProvider",
            "com.evvinex.caredroid.CareDroidPicasso",
            "com.evvinex.caredroid.careapp.service.executor.HttpExecutor",
            "com.evvinex.caredroid.careapp.service.notification.alarms.Scheduler",
    };

    private static StubServer server;

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("port", 0));
        }
        return server;
    }

    @Override
    public void onCreate() {
        try {
            // The view models kept for the process (the current person among them) first, while the previous test's
            // DAOs they listen to are still there.
            PersistentViewModelProvider.clear();
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("sInstance");
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
            // The database helpers and the loaders that watch them are process singletons too: each test gets its own
            // database, as a fresh install has.
            DatabaseManager.INSTANCE.closeDatabases();
            Field helpers = DatabaseManager.class.getDeclaredField("helpers");
            helpers.setAccessible(true);
            ((List<?>) helpers.get(DatabaseManager.INSTANCE)).clear();
            for (Class<?> helper : new Class<?>[] {EvviNexDatabaseHelper.class, CommunityDatabaseHelper.class}) {
                Field field = helper.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                field.set(null, null);
            }
            BaseDao.sActiveLoaders.clear();
            // No platform receiver is registered yet in a fresh process.
            ImplicitBroadcastManager.INSTANCE = new ImplicitBroadcastManager();
            // So is the event bus: the previous test's screens must not hear this test's events.
            for (String map : new String[] {"handlersByType", "producersByType"}) {
                Field field = Bus.class.getDeclaredField(map);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(EventProvider.BUS)).clear();
            }
            Field inherited = EventProvider.AndroidBus.class.getDeclaredField("mInherited");
            inherited.setAccessible(true);
            ((Map<?, ?>) inherited.get(EventProvider.BUS)).clear();
            // The forum's API objects are made once, from the first test's client (its context, so its forum key): each
            // test makes its own again.
            Object uninitialized = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null);
            for (String api : new String[] {"Categories", "CommunityNotifications", "CommunityUpload", "CommunityUser", "Polls", "Posts", "Topics"}) {
                Class<?> type = Class.forName("com.evvinex.caredroid.careapp.service.api.community." + api + "Api");
                Class<?> holder = type.isInterface() ? Class.forName(type.getName() + "$Companion") : type;
                Field delegate = holder.getDeclaredField("instance$delegate");
                delegate.setAccessible(true);
                Object lazy = delegate.get(null);
                Field initializer = lazy.getClass().getDeclaredField("initializer");
                Field value = lazy.getClass().getDeclaredField("_value");
                initializer.setAccessible(true);
                value.setAccessible(true);
                initializer.set(lazy, (Function0<Object>) () -> CommunityExecutor.retrofit.create(type));
                value.set(lazy, uninitialized);
            }
            // ButterKnife's click debounce turns clicks back on from a message to the main looper; a test that ends before
            // that message runs leaves every later test's clicks off.
            Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.setBoolean(null, true);
            // And the file provider's paths, which hold the previous test's files folder.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            getSharedPreferences(CareDroidAuthorities.createPrefsConst("settings"), Context.MODE_PRIVATE).edit()
                    .putString(Authorities.createKeyConst("SettingsController", "httpDefaultDomain"), server().url())
                    .putString(Authorities.createKeyConst("SettingsController", "placesDomain"), server().url()).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(CareAppProvider.class, getString(com.evvinex.caredroid.careapp.R.string.cz_authority_content));
        // A device's clock reads the date of today; Robolectric's starts at 1970, where android's Time (the calendar's
        // sync window among others) would put today.
        android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        super.onCreate();
    }
}
