/*
 * Uploads one image file through the given upload API and returns that call's result, taking the
 * file, its owner and any user from source.
 */
package unnamed

import com.evvinex.caredroid.careapp.service.api.community.CommunityUploadApi
import com.evvinex.caredroid.careapp.ui.modules.community.profile.UploadAvatarBackground
import com.evvinex.caredroid.careapp.ui.modules.community.upload.UploadImageBackground

// kind 0 uploads a profile avatar, kind 1 an image for the composer
class CommunityUploadCall(val kind: Int, val source: Any) : Function1<CommunityUploadApi, Any> {
    override fun invoke(restApi: CommunityUploadApi): Any {
        // Source must be an UploadAvatarBackground here or an UploadImageBackground for kind 1.
        // The file goes through owner.toMultipartBodyImagePart first, and only the avatar call
        // also passes the user's numeric id.
        if (kind == 0) return { (source as UploadAvatarBackground).run { restApi.uploadAvatar(owner.toMultipartBodyImagePart(file), user.numericId, "avatar", true) } }()
        else if (kind == 1) return { (source as UploadImageBackground).run { restApi.uploadImage(owner.toMultipartBodyImagePart(file), "composer", true) } }()
        else throw NullPointerException()
    }
}
