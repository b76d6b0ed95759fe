package com.evvinex.caredroid.careapp.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

        /**
         * Subscribers a listener inherits from its superclasses (base fragments declare theirs there),
         * which Otto, looking at the listener's own class only, does not find.
         */
        private final Map<Object, List<Method>> mInherited = Collections.synchronizedMap(new IdentityHashMap<Object, List<Method>>());

        @Override
        public void register(Object object) {
            super.register(object);
            final Set<String> found = new HashSet<>();
            for (Method method : object.getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    found.add(method.getName() + Arrays.toString(method.getParameterTypes()));
                }
            }
            final List<Method> inherited = new ArrayList<>();
            for (Class<?> type = object.getClass().getSuperclass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Subscribe.class) && !method.isBridge() && method.getParameterTypes().length == 1
                            && found.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                        method.setAccessible(true);
                        inherited.add(method);
                    }
                }
            }
            if (!inherited.isEmpty()) {
                mInherited.put(object, inherited);
            }
        }

        @Override
        public void unregister(Object object) {
            mInherited.remove(object);
            super.unregister(object);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
                postToInherited(event);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        post(event);
                    }
                });
            }
        }

        private void postToInherited(Object event) {
            final List<Map.Entry<Object, List<Method>>> listeners;
            synchronized (mInherited) {
                listeners = new ArrayList<>(mInherited.entrySet());
            }
            for (Map.Entry<Object, List<Method>> listener : listeners) {
                for (Method method : listener.getValue()) {
                    if (method.getParameterTypes()[0].isInstance(event) && mInherited.containsKey(listener.getKey())) {
                        try {
                            method.invoke(listener.getKey(), event);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            if (e.getCause() instanceof RuntimeException) {
                                throw (RuntimeException) e.getCause();
                            }
                            throw new RuntimeException("Could not dispatch event: " + event.getClass() + " to " + method, e.getCause());
                        }
                    }
                }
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
