package com.evvinex.caredroid.careapp.amalia

import android.net.Uri

/**
 * Supplies the analytics [Uri] that describes a presenter's current state.
 */
interface PresenterAnalytics {
   /**
    * Returns a [Uri] that represents the analytics tag for whatever state the presenter object is in currently.
    */
   val uri: Uri
}
