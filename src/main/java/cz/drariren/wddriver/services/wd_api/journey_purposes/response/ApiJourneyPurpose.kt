package cz.drariren.wddriver.services.wd_api.journey_purposes.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldName

/**
 * One trip purpose with its Czech and English text; the number of uses is kept on the device only.
 */
@Keep
data class ApiJourneyPurpose(
    @FieldName("id")
    var id: Int,

    @FieldName("text_cs")
    var textCs: String,

    @FieldName("text_en")
    var textEn: String
)
