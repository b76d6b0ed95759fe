/*
 * Keeps Firebase Performance traces and HTTP metrics in two mutable maps keyed by string, shared
 * app-wide through a singleton object.
 */
package com.evvinex.caredroid.careapp.controller

import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.perf.metrics.Trace

object PerformanceController {
    val traces = mutableMapOf<String, Trace>()
    val httpMetrics = mutableMapOf<String, HttpMetric>()
}
