/*
 * Gson wrapper for a response whose categories array maps to a mutable list of Category.
 */
package com.evvinex.caredroid.careapp.model.community

import com.google.gson.annotations.SerializedName

data class CategoryList(@SerializedName("categories") val categories: MutableList<Category>)
