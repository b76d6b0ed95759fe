/*
 * Gives empty static versions of the six DefaultLifecycleObserver callbacks, each taking the
 * observer as an explicit receiver plus the lifecycle owner, so a caller using them reacts to no
 * lifecycle change at all.
 */
package app.lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleObserverDefaults {
    public static void $default$onCreate(DefaultLifecycleObserver receiver, LifecycleOwner owner) { }
    public static void $default$onStart(DefaultLifecycleObserver receiver, LifecycleOwner owner) { }
    public static void $default$onResume(DefaultLifecycleObserver receiver, LifecycleOwner owner) { }
    public static void $default$onPause(DefaultLifecycleObserver receiver, LifecycleOwner owner) { }
    public static void $default$onStop(DefaultLifecycleObserver receiver, LifecycleOwner owner) { }
    public static void $default$onDestroy(DefaultLifecycleObserver receiver, LifecycleOwner owner) { }
}
