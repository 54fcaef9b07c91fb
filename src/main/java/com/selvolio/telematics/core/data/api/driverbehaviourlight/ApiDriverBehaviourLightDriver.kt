package com.selvolio.telematics.core.data.api.driverbehaviourlight

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

/**
 * Kept from shrinking; id is required, while name and surname may be null.
 */
@Keep
data class ApiDriverBehaviourLightDriver(
    @b_2("id") val id: Int,
    @b_2("name") val name: String?,
    @b_2("surname") val surname: String?
)
