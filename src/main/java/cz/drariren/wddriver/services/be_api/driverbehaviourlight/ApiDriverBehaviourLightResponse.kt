/*
 * Gson-parsed driver behaviour light reply: two nullable summary-score lists under the keys "prev"
 * and "act", plus a non-null driver count.
 */
package cz.drariren.wddriver.services.be_api.driverbehaviourlight

import androidx.annotation.Keep
import com.selvolio.telematics.core.data.api.driverbehaviourlight.ApiDriverBehaviourLightSummaryScore
import com.google.gson.annotations.SerializedName

@Keep
data class ApiDriverBehaviourLightResponse(
    @SerializedName("prev") val prev: List<ApiDriverBehaviourLightSummaryScore>?,
    @SerializedName("act") val act: List<ApiDriverBehaviourLightSummaryScore>?,
    @SerializedName("number_of_drivers") val numberOfDrivers: Int
)
