package cz.drariren.wddriver.services.be_api.driverbehaviourlight

import androidx.annotation.Keep
import com.selvolio.telematics.core.data.api.driverbehaviourlight.ApiDriverBehaviourLightSummaryScore
import com.google.gson.annotations.SerializedName as JsonName

/**
 * The prev and act lists can be null when absent, so callers must handle null separately from an
 * empty list.
 */
@Keep
data class ApiDriverBehaviourLightResponse(
    @JsonName("prev") val prev: List<ApiDriverBehaviourLightSummaryScore>?,
    @JsonName("act") val act: List<ApiDriverBehaviourLightSummaryScore>?,
    @JsonName("number_of_drivers") val numberOfDrivers: Int
)
