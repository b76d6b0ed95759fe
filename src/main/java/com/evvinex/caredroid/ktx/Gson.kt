/*
 * Null-tolerant JSON conversion through GsonFactory's cache Gson; null input returns null without
 * calling Gson.
 */
package com.evvinex.caredroid.ktx

import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import java.io.Reader

/**
 * The runtime class, not the static type, drives serialization.
 */
internal fun Any?.toJson(): String? =
    this?.let { GsonFactory.getCacheFactory().toJson(this, this::class.java) }

internal fun <T> deserialize(json: String?, klass: Class<T>): T? =
    json?.let { GsonFactory.getCacheFactory().fromJson(json, klass) }

internal fun <T> deserialize(reader: Reader?, klass: Class<T>): T? =
    reader?.let { GsonFactory.getCacheFactory().fromJson(reader, klass) }
