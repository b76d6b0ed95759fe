/*
 * Bundle key under which the presenter saves and restores the strip preference.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.packingtype

const val KEY_STRIP_PREFERENCE = "strip_preference"
