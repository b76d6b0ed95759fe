/*
 * Path-segment indexes and counts CommunityTopicResolver uses to find slug, topic id and post
 * number.
 */
@file:JvmName("CommunityTopicResolverKt")

package com.evvinex.caredroid.careapp.ui.modules.community.topics

const val SIZE_TOPIC_ID_POST_NUMBER = 3
const val SIZE_TOPIC_ID_SLUG_POST_NUMBER = 4
const val IDX_SLUG_OR_TOPIC_ID = 1
const val IDX_TOPIC_ID_OR_POST_NUMBER = 2
const val IDX_POST_NUMBER_AFTER_TOPIC_ID_AND_SLUG = 3
