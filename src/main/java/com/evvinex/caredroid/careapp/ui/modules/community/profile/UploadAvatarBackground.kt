package com.evvinex.caredroid.careapp.ui.modules.community.profile

import com.evvinex.caredroid.careapp.model.community.CommunityUser
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * What the avatar upload runs with in the background: the user whose avatar it is and the picked
 * image file; the owner turns the file into the multipart image part the upload sends.
 */
class UploadAvatarBackground(val user: CommunityUser, val file: File) {

    val owner: UploadAvatarBackground
        get() = this

    fun toMultipartBodyImagePart(file: File): MultipartBody.Part =
            MultipartBody.Part.createFormData("files[]", file.name, RequestBody.create(MediaType.parse("image/*"), file))
}
