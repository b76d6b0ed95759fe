/*
 * The request event carries the file to upload and its thumbnail key from the delegate to the
 * presenter.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.upload

import com.talmetec.amalia.core.ViewEvent
import java.io.File

internal sealed class CommunityImageUploadEvent : ViewEvent {
    class ImageUploadRequested(val file: File, val thumbnail: String) : CommunityImageUploadEvent()
}
