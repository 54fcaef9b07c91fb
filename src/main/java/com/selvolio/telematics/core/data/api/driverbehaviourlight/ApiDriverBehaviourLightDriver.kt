/*
 * Gson maps a driver JSON object onto id, name and surname; name and surname may be null.
 */
package com.selvolio.telematics.core.data.api.driverbehaviourlight

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiDriverBehaviourLightDriver(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("surname") val surname: String?
)
