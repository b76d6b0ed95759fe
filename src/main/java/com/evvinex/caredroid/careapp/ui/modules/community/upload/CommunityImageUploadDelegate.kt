/*
 * Shows image upload progress in a preview strip and forwards upload requests to the presenter as
 * events. The states that come back carry the thumbnail string as a key, which renderViewState
 * uses to pick the preview entry: it adds the image with a progress indicator while uploading,
 * hides the indicator on success, and removes the image on failure.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.upload

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.snackbar
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.view.PreviewImagesLayout
import com.talmetec.amalia.core.ViewState
import java.io.File

internal class CommunityImageUploadDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View,
    val imagesLayout: PreviewImagesLayout
) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    /**
     * Any ViewState that is not an upload state falls through to the else branch and changes
     * nothing.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is CommunityImageUploadState.Uploading -> {
                imagesLayout.addImage(state.thumbnail)
                imagesLayout.showProgress(state.thumbnail)
            }

            is CommunityImageUploadState.Uploaded -> {
                imagesLayout.hideProgress(state.thumbnail)
            }

            is CommunityImageUploadState.UploadFailed -> {
                handleUploadFailure(state.errorMsg, state.thumbnail)
            }

            else -> Unit
        }
    }

    /**
     * Only pushes the request event; the preview entry is added later, when the Uploading state
     * arrives.
     */
    fun uploadImage(file: File, thumbnail: String) {
        pushEvent(CommunityImageUploadEvent.ImageUploadRequested(file, thumbnail))
    }

    /**
     * The failed image is removed from the strip, so no broken preview is left behind.
     */
    private fun handleUploadFailure(failMessage: String, thumbnail: String) {
        rootView.snackbar(failMessage)
        imagesLayout.removeImage(thumbnail)
    }
}
