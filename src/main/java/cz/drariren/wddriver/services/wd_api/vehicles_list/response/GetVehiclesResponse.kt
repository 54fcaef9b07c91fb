package cz.drariren.wddriver.services.wd_api.vehicles_list.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldName

/**
 * The vehicle list is read from the "results" key; the list type itself is non-nullable.
 */
@Keep
data class GetVehiclesResponse(
    @FieldName("results")
    var vehicles: List<ApiVehicle>
)
