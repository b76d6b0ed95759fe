/*
 * Holds the parsed "category_list" JSON field, which stays null when the response lacks that key.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.community.CategoryList
import com.google.gson.annotations.SerializedName

data class CategoriesResponse(
    @SerializedName("category_list")
    var categoryList: CategoryList? = null
)
