/*
 * Time in milliseconds that the carousel waits between automatic page changes.
 */
package com.evvinex.caredroid.careapp.ui.view

internal const val SCROLLDELAY = 4000L
