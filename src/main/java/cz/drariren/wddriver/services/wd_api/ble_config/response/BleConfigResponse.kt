package cz.drariren.wddriver.services.wd_api.ble_config.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keys are matched by the SerializedName strings, not property names, so renaming a property is safe
 * but changing a string breaks parsing.
 */
@Keep
data class BleConfigResponse (
    @SerializedName("deviceMID")
    var deviceMID : String,

    @SerializedName("groupKEY")
    var groupKey : String,

    @SerializedName("deviceMComKEY")
    var deviceMComKey : String
)
