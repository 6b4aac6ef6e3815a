package io.quabevan.zoov.core.api._base

import com.google.gson.annotations.SerializedName

/** The backend's list and object envelope: the payload is under "data". */
open class BaseApiResponse<T>(
    @SerializedName("data") val data: T? = null
)
