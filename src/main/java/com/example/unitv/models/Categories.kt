package com.example.unitv.models

import app.ui.adapters.CategoryItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VodCategory(
    @SerializedName("category_id") override val categoryId: String = "",
    @SerializedName("category_name") override val categoryName: String = "",
    @SerializedName("parent_id") val parentId: Int = 0
) : CategoryItem, Serializable

data class SeriesCategory(
    @SerializedName("category_id") override val categoryId: String = "",
    @SerializedName("category_name") override val categoryName: String = ""
) : CategoryItem, Serializable

data class LiveCategory(
    @SerializedName("category_id") override val categoryId: String = "",
    @SerializedName("category_name") override val categoryName: String = ""
) : CategoryItem, Serializable
