package cz.drariren.wddriver.services.wd_api.vehicles_list.response

import androidx.annotation.Keep
import q7.FieldName

/**
 * The vehicle list is read from the "results" key; the list type itself is non-nullable.
 */
@Keep
data class GetVehiclesResponse(
    @FieldName("results")
    var vehicles: List<ApiVehicle>
)
