/*
 * Turns community-topic links into module URIs that open the topics viewer, and builds such links
 * from a topic id. resolveCiUri reads the link's path segments and decides whether segment 1 is a
 * slug or a numeric id. A slug alone is looked up through the Topic DAO. An id, with or without a
 * leading slug, is read straight from the path along with an optional post number. Anything
 * unresolved falls back to the plain community view.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.content.Context
import android.net.Uri
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class CommunityTopicResolver(appContext: Context, config: Config) : ModuleResolver(appContext, config) {
    companion object {
        val COMMUNITY_TOPIC_ID_OR_SLUG_URI: Uri
        val COMMUNITY_TOPIC_SLUG_WITH_POST_URI: Uri
        val COMMUNITY_TOPIC_POST_OR_SLUG_URI: Uri

        init {
            // Each URI starts from a fresh builder so segments don't pile up
            fun commonUriBuilder() = ModuleCiUri.newBuilder()
                    .segment("community")
                    .segment(Config.CIURL_TOPIC)

            // /community/topic/<slug-or-id>
            COMMUNITY_TOPIC_ID_OR_SLUG_URI = commonUriBuilder()
                    .segment("*")
                    .build()

            // /community/topic/<slug-or-id>/<topic-id-or-post-number>
            COMMUNITY_TOPIC_POST_OR_SLUG_URI = commonUriBuilder()
                    .segment("*")
                    .segment("*")
                    .build()

            // /community/topic/<slug>/<topic-id>/<post-number>
            COMMUNITY_TOPIC_SLUG_WITH_POST_URI = commonUriBuilder()
                    .segment("*")
                    .segment("*")
                    .segment("*")
                    .build()
        }

        /**
         * Builds the reverse link, community/topic/<id>[/<post>]. buildTopicCiUri(42, 7) appends
         * segments 42 and 7, while a null post number adds no segment.
         */
        fun buildTopicCiUri(topicId: Long, postNumber: Int? = null): Uri {
            return ModuleCiUri
                    .newBuilder()
                    .segment("community")
                    .segment(Config.CIURL_TOPIC)
                    .segment(topicId.toString())
                    .apply { postNumber?.let { segment(it.toString()) } }
                    .build()
        }
    }

    override fun preResolveCiUri(activity: BaseActivity, uri: Uri): Boolean = false

    override fun postResolveCiUri(activity: BaseActivity, moduleUri: Uri, ciUri: Uri, result: Result) = Unit

    override fun resolveCiUri(moduleUri: Uri): Uri {
        val ciUri = getCiUri(moduleUri)
        // Links whose module URI carries no source are tagged CIURL.
        val source = ModuleUri.getSource(moduleUri) ?: "CIURL"

        // Fallback target: the community screen for the current person, returned whenever the
        // topic cannot be identified.
        return ModuleUri.performActionView().withSource(source).forPerson(currentPersonLocalId).on("community").build().let { defaultModuleUri ->
            val pathSegments = ciUri.pathSegments
            // Segment 1 decides the path's shape: "care-tips" fails toIntOrNull and counts as a
            // slug, while "42" counts as an id.
            val isTopicSlug = pathSegments[IDX_SLUG_OR_TOPIC_ID].toIntOrNull() == null

            val resolvedModuleUri: Uri? = when {
                // The URI only holds a slug -> look the topic up by its slug
                isTopicSlug && pathSegments.size == 2 -> {
                    val slug = pathSegments[IDX_SLUG_OR_TOPIC_ID]
                    // Only the first topic stored with that slug is used; no match leaves null,
                    // which falls back to the community view.
                    Content.get().getBaseDao(Topic::class.java).queryForEq("slug", slug).firstOrNull()?.let { topic ->
                            ModuleUri
                                    .performActionViewer()
                                    .withSource(source)
                                    .forPerson(currentPersonLocalId)
                                    .on("community_topics")
                                    .withId(topic.localId)
                                    .build()
                    }
                }
                // Otherwise it's either <slug>/<topic-id>[/<post-number>] or <topic-id>[/<post-number>]
                else -> {
                    // Segment 1 or 2 must parse as a Long, otherwise the default community URI is returned;
                    // /topic/care-tips/42 reads id 42, /topic/42 reads id 42.
                    val topicId = pathSegments[if (isTopicSlug) IDX_TOPIC_ID_OR_POST_NUMBER else IDX_SLUG_OR_TOPIC_ID].toLongOrNull() ?: return@let defaultModuleUri
                    val postNumber: Int? = when {
                        // With a slug, only a four-segment path carries a post number:
                        // /topic/care-tips/42/7 gives post 7, and /topic/care-tips/42 gives none.
                        isTopicSlug && pathSegments.size == SIZE_TOPIC_ID_SLUG_POST_NUMBER -> pathSegments[IDX_POST_NUMBER_AFTER_TOPIC_ID_AND_SLUG].toInt() // Slug + ID + post number
                        // Without a slug, only a three-segment path ends in a post number:
                        // /topic/42/7 gives post 7, and any other length gives none.
                        !isTopicSlug && pathSegments.size == SIZE_TOPIC_ID_POST_NUMBER -> pathSegments[IDX_TOPIC_ID_OR_POST_NUMBER].toInt() // ID + post number
                        else -> null
                    }

                    // The path's id is passed as it stands, with no database lookup, unlike the
                    // slug branch, which passes the stored topic's localId. The post number goes
                    // in as a parcelable fragment argument only when one was found.
                    ModuleUri.performActionViewer()
                            .withSource(source)
                            .apply { postNumber?.let { withParcelableArgument(CommunityTopicsViewerFragment.Parameters.KEY, CommunityTopicsViewerFragment.Parameters(it)) } }
                            .forPerson(currentPersonLocalId)
                            .on("community_topics")
                            .withId(topicId)
                            .build()
                }
            }

            // Only the slug branch can yield null here.
            resolvedModuleUri ?: defaultModuleUri
        }
    }
}
