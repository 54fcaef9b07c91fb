/*
 * Maps one vehicle object from the vehicles list JSON; the monitoring device, registration number
 * and manufacturer name are nullable.
 */
package cz.drariren.wddriver.services.wd_api.vehicles_list.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from stripping this class, which Gson fills by reflection.
 */
@Keep
data class ApiVehicle(
    @SerializedName("id")
    var id : Int,

    @SerializedName("monitoring_device")
    var monitoringDevice : ApiMonitoringDevice?,

    @SerializedName("registration_number")
    var registrationNumber : String?,

    @SerializedName("manufacturer_name")
    var manufacturerName : String?,

    @SerializedName("monitored_object_type_id")
    var monitoredObjectType : Int,

    @SerializedName("deleted")
    var deleted : Int
)
