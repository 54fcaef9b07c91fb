/*
 * Maps one JSON record with a type string, an optional monitored object id, nested aux data, and
 * an optional handled flag and timestamp.
 */
package cz.drariren.wddriver.services.be_api.obveza

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only when Kotlin code omits the arguments; a JSON null for handled or timestamp
 * still yields null.
 */
@Keep
data class ApiObveza(
    @SerializedName("type") val type: String,
    @SerializedName("monitored_object_id") val monitoredObjectId: String?,
    @SerializedName("aux_data") val auxData: AuxData,
    @SerializedName("handled") val handled: Boolean? = false,
    @SerializedName("timestamp") val timestamp: String? = null,
)
