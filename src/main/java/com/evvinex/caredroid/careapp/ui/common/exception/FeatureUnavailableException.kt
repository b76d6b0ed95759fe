package com.evvinex.caredroid.careapp.ui.common.exception

/**
 * Exception to throw when a feature is unavailable.
 */
class FeatureUnavailableException(val feature: String, message: String? = null, val url: String? = null) : Exception(message)
