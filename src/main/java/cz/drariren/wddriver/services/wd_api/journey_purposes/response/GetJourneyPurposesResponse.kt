package cz.drariren.wddriver.services.wd_api.journey_purposes.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldName

/**
 * The trip purposes are read from the "results" key, like the vehicle list.
 */
@Keep
data class GetJourneyPurposesResponse(
    @FieldName("results")
    var purposes: List<ApiJourneyPurpose>
)
