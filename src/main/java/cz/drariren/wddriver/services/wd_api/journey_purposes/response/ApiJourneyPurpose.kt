package cz.drariren.wddriver.services.wd_api.journey_purposes.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One trip purpose with its Czech and English text; the number of uses is kept on the device only.
 */
@Keep
data class ApiJourneyPurpose(
    @SerializedName("id")
    var id: Int,

    @SerializedName("text_cs")
    var textCs: String,

    @SerializedName("text_en")
    var textEn: String
)
