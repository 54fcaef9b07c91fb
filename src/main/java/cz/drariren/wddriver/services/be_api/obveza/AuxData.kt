package cz.drariren.wddriver.services.be_api.obveza

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field defaults to null, so an empty object deserializes to AuxData with all fields null.
 */
@Keep
data class AuxData(
    @JsonName("device_type") val deviceType: String? = null,
    @JsonName("token") val token: String? = null,
    @JsonName("is_private") val isPrivate: Boolean? = null
)
