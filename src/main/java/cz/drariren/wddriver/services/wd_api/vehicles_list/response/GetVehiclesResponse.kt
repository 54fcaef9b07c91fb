/*
 * Top-level vehicles list reply; Gson reads the JSON "results" array into vehicles.
 */
package cz.drariren.wddriver.services.wd_api.vehicles_list.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetVehiclesResponse(
    @SerializedName("results")
    var vehicles: List<ApiVehicle>
)
