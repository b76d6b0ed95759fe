/*
 * Gives DefaultLifecycleObserver an app-level name, adding no members of its own.
 */
package com.evvinex.caredroid.careapp.events.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver

interface LifecycleEventObserver : DefaultLifecycleObserver
