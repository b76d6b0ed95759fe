/*
 * Turns each upload request into a sequence of states for the same thumbnail. It pushes Uploading
 * at once, then sends the file as a multipart part on an IO-dispatched coroutine. The API result
 * is then mapped to either Uploaded or UploadFailed.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.upload

import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.service.api.community.CommunityUploadApi
import com.evvinex.caredroid.careapp.service.executor.exception.NoNetworkException
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.perform
import com.talmetec.amalia.core.ViewEvent
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal class CommunityImageUploadPresenter : BaseCareDroidPresenter() {

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CommunityImageUploadEvent.ImageUploadRequested -> {
                uploadImage(event.file, event.thumbnail)
            }
        }
    }

    private fun uploadImage(imageFile: File, thumbnail: String) {
        // This state is pushed before the network call starts, so the preview shows up right away.
        pushState(CommunityImageUploadState.Uploading(thumbnail))

        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val result = CommunityUploadApi.instance.perform { uploadImage(imageFile.toMultipartBodyImagePart(), "composer", true) }

            // The data, errors and exception fields are each checked on their own, so every
            // non-null field pushes its own state. On success, the scheme prefix "https:" is put
            // in front of the returned url.
            result.data?.let {
                pushState(CommunityImageUploadState.Uploaded(thumbnail, "https:${it.url}", it.shortUrl!!))
            }
            // Only the first error message in the list is shown to the user.
            result.errors?.let { messages ->
                pushState(CommunityImageUploadState.UploadFailed(thumbnail, errorMsg = messages[0]))
            }
            // A missing network maps to a localized no-internet message. Any other exception is
            // sent to the bug report and shown as a generic error.
            result.exception?.let { exception ->
                when (exception) {
                    is NoNetworkException -> {
                        pushState(CommunityImageUploadState.UploadFailed(thumbnail, errorMsg = getString(R.string.error_no_internet)))
                    }

                    else -> {
                        CareDroidBugReport.report("Unexpected failure uploading image", exception)
                        pushState(CommunityImageUploadState.UploadFailed(thumbnail, errorMsg = getString(R.string.error_something_went_wrong)))
                    }
                }

            }
        }
    }

    fun File.toMultipartBodyImagePart(): MultipartBody.Part =
        MultipartBody.Part.createFormData("files[]", name, RequestBody.create(MediaType.parse("image/*"), this))

    companion object {
        val TAG = getTagId()
    }
}
