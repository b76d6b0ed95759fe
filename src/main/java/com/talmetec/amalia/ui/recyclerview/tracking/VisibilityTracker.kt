/*
 * Holds one Rect, created with the tracker; the reference cannot change, so callers update it in
 * place.
 */
package com.talmetec.amalia.ui.recyclerview.tracking

import android.graphics.Rect

class VisibilityTracker {
    val rect = Rect()
}
