package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserInfo(
    @SerializedName("status") val status: String? = null,
    @SerializedName("exp_date") val exp_date: Long? = null
) : Serializable

data class UserApiResponse(
    @SerializedName("user_info") val userInfo: UserInfo? = null
)
