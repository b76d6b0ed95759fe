/*
 * Lists the model classes stored in community.db. CommunityDatabaseHelper hands MODELS to
 * BaseDatabaseHelper and recreates a table for each class on upgrade. DatabaseManager.helper picks
 * the helper for a class by checking whether the class is in this list.
 */
@file:JvmName("CommunityDatabaseHelperKt")

package com.evvinex.caredroid.careapp.content

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic

@JvmField
internal val MODELS: Array<Class<out BaseCachedModel>> = arrayOf(
    Post::class.java,
    Topic::class.java,
    Category::class.java,
    CommunityUser::class.java,
    CommunityNotification::class.java
)
