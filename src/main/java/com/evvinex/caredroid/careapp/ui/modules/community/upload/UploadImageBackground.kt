package com.evvinex.caredroid.careapp.ui.modules.community.upload

import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * What an image upload for the post composer runs with in the background: the image file; the
 * owner turns it into the multipart image part the upload sends.
 */
class UploadImageBackground(val file: File) {

    val owner: UploadImageBackground
        get() = this

    fun toMultipartBodyImagePart(file: File): MultipartBody.Part =
            MultipartBody.Part.createFormData("files[]", file.name, RequestBody.create(MediaType.parse("image/*"), file))
}
