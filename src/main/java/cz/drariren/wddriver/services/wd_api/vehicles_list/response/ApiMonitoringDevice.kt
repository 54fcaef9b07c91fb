package cz.drariren.wddriver.services.wd_api.vehicles_list.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldName

/**
 * Only serialNumber is nullable, so a device without a serial number still parses, while id and
 * type must be present.
 */
@Keep
data class ApiMonitoringDevice(
    @FieldName("id")
    var id: Int,

    @FieldName("serial_number")
    var serialNumber: String?,

    @FieldName("monitoring_device_type")
    var type: Int
)
