/*
 * Combines the ViewDiff marker with Parcelable, so every subclass must implement parceling.
 */
package com.talmetec.amalia.core.viewdiff

import android.os.Parcelable

abstract class BaseViewDiff : ViewDiff, Parcelable
