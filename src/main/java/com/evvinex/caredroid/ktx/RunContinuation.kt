/*
 * Carries only an optional exception, null by default, as a run's outcome.
 */
package com.evvinex.caredroid.ktx

class RunContinuation(val exception: Exception? = null)
