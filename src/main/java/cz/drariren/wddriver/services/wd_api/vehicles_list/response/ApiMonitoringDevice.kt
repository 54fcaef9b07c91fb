/*
 * Gson-parsed monitoring device nested in a vehicle record; only the serial number is declared
 * nullable.
 */
package cz.drariren.wddriver.services.wd_api.vehicles_list.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiMonitoringDevice(
    @SerializedName("id")
    var id: Int,

    @SerializedName("serial_number")
    var serialNumber: String?,

    @SerializedName("monitoring_device_type")
    var type: Int
)
