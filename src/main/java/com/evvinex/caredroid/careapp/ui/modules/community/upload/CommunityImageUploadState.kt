/*
 * Each state carries the thumbnail that marks which preview image it applies to. Only Uploaded
 * adds the server urls, and only UploadFailed adds a message.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.upload

import com.talmetec.amalia.core.ViewState

internal sealed class CommunityImageUploadState(val thumbnail: String) : ViewState {
    class Uploading(thumbnail: String) : CommunityImageUploadState(thumbnail)
    class Uploaded(thumbnail: String, val url: String, val shortUrl: String) : CommunityImageUploadState(thumbnail)
    class UploadFailed(thumbnail: String, val errorMsg: String) : CommunityImageUploadState(thumbnail)
}
