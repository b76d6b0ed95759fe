/*
 * Sends one like or unlike request through the given posts API for the post that source holds, and
 * returns that API call's result unchanged.
 */
package unnamed

import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import com.evvinex.caredroid.careapp.service.api.community.model.LikePostAction
import com.evvinex.caredroid.careapp.service.api.community.model.UnlikePostAction
import com.evvinex.caredroid.careapp.ui.modules.community.topics.LikePostBackground
import com.evvinex.caredroid.careapp.ui.modules.community.topics.UnlikePostBackground

// kind 0 likes the post held by source, kind 1 unlikes it
class CommunityPostLikeLambda(val kind: Int, val source: Any) : Function1<PostsApi, Any> {
    override fun invoke(restApi: PostsApi): Any {
        // Source must be a LikePostBackground here and an UnlikePostBackground for kind 1, or the
        // cast throws ClassCastException; any other kind throws NullPointerException.
        if (kind == 0) return { restApi.likePost(LikePostAction((source as LikePostBackground).post.numericId)) }()
        else if (kind == 1) return { restApi.unlikePost((source as UnlikePostBackground).post.numericId, UnlikePostAction()) }()
        else throw NullPointerException()
    }
}
