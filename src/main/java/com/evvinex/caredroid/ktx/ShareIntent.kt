package com.evvinex.caredroid.ktx

import android.content.Intent
import android.net.Uri
import com.evvinex.caredroid.careapp.receiver.SharesheetReceiver

/**
 * A chooser for sharing plain text; shareMedia, the request token and the tracking properties ride
 * along in the shared intent for whoever tracks the share.
 */
fun createShareTextIntent(menuTitle: String, title: String, body: String, shareMedia: String,
                          requestToken: String? = null, trackingProperties: Map<String, Any?>? = null): Intent {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, title)
        putExtra(Intent.EXTRA_TEXT, body)
    }
    return chooser(send, menuTitle, shareMedia, requestToken, trackingProperties)
}

/**
 * A chooser for sharing a document (content uri, read permission granted to the receiver).
 */
fun createShareDocumentIntent(mimeType: String, uri: Uri, selectorTitle: String, subject: String, body: String,
                              shareMedia: String = "", requestToken: String? = null,
                              trackingProperties: Map<String, Any?>? = null): Intent {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, body)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    return chooser(send, selectorTitle, shareMedia, requestToken, trackingProperties)
}

private fun chooser(send: Intent, title: String, shareMedia: String, requestToken: String?,
                    trackingProperties: Map<String, Any?>?): Intent {
    // The shell reads these from the shared intent to be told, through SharesheetReceiver, which app the user picked.
    requestToken?.let { token ->
        val properties = trackingProperties.orEmpty().filterValues { it != null }.mapValues { it.value.toString() }
        SharesheetReceiver.Extras(shareMedia, token, HashMap<String, java.io.Serializable>(properties)).toIntent(send)
    }
    return Intent.createChooser(send, title)
}
