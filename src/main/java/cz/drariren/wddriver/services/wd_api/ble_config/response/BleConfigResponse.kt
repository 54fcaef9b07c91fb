package cz.drariren.wddriver.services.wd_api.ble_config.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldName

/**
 * Keys are matched by the FieldName strings, not property names, so renaming a property is safe
 * but changing a string breaks parsing.
 */
@Keep
data class BleConfigResponse (
    @FieldName("deviceMID")
    var deviceMID : String,

    @FieldName("groupKEY")
    var groupKey : String,

    @FieldName("deviceMComKEY")
    var deviceMComKey : String
)
