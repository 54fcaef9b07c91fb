package cz.drariren.wddriver.services.wd_api.journey_purposes.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The trip purposes are read from the "results" key, like the vehicle list.
 */
@Keep
data class GetJourneyPurposesResponse(
    @SerializedName("results")
    var purposes: List<ApiJourneyPurpose>
)
