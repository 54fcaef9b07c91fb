package cz.drariren.wddriver.services.be_api.obveza

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Only type and auxData are required. A missing handled becomes false, but an explicit JSON null
 * stays null.
 */
@Keep
data class ApiObveza(
    @JsonName("type") val type: String,
    @JsonName("monitored_object_id") val monitoredObjectId: String?,
    @JsonName("aux_data") val auxData: AuxData,
    @JsonName("handled") val handled: Boolean? = false,
    @JsonName("timestamp") val timestamp: String? = null,
)
