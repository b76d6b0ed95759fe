/*
 * Top-level JSON key names for Feature, exposed to Java as the class FeatureKt.
 */
@file:JvmName("FeatureKt")

package com.evvinex.caredroid.careapp.model

const val AVAILABLE = "available"
const val MESSAGE = "message"
const val URL = "url"
