package cz.drariren.wddriver.services.wd_api.vehicles_list.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldName

/**
 * Deleted is an Int flag, not a Boolean, and monitoringDevice is null for a vehicle with no
 * monitoring device attached.
 */
@Keep
data class ApiVehicle(
    @FieldName("id")
    var id : Int,

    @FieldName("monitoring_device")
    var monitoringDevice : ApiMonitoringDevice?,

    @FieldName("registration_number")
    var registrationNumber : String?,

    @FieldName("manufacturer_name")
    var manufacturerName : String?,

    @FieldName("monitored_object_type_id")
    var monitoredObjectType : Int,

    @FieldName("deleted")
    var deleted : Int
)
