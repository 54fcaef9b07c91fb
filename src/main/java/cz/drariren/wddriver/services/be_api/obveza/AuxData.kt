/*
 * Nested JSON object inside ApiObveza with an optional device type, token and private flag, each
 * defaulting to null.
 */
package cz.drariren.wddriver.services.be_api.obveza

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AuxData(
    @SerializedName("device_type") val deviceType: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("is_private") val isPrivate: Boolean? = null
)
