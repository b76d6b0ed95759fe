/*
 * Exposes an optional Context; implementers may return null, so callers must check.
 */
package com.talmetec.amalia.ui

import android.content.Context

interface ViewDelegateInteractions {
    val context: Context?
}
