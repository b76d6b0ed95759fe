package com.evvinex.caredroid.careapp.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the app's single Otto bus. Screens register on it for the sync, content and ui events;
 * the sync service, the content edit tasks and the api service post to it from any thread.
 */
public final class EventProvider {

    /**
     * A bus whose subscribers always run on the main thread: an event posted from another thread
     * is handed on to the main looper.
     */
    public static class AndroidBus extends Bus {

        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        public AndroidBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AndroidBus.super.post(event);
                    }
                });
            }
        }
    }

    public static final AndroidBus BUS = new AndroidBus();

    private EventProvider() {
    }

    public static AndroidBus get() {
        return BUS;
    }

    public static AndroidBus getBus() {
        return BUS;
    }

    public static AndroidBus getInstance() {
        return BUS;
    }
}
