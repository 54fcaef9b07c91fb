package app.model.holders

import cz.drariren.wddriver.services.wd_api.vehicles_list.response.ApiVehicle
import entities.VehicleEntity

/**
 * Converts API vehicle records into VehicleEntity entities.
 */
class VehicleMapper {
    companion object {

        /**
         * Copies the API fields one to one, except that the device serial number is reformatted
         * when it parses.
         */
        fun fromApiVehicle(apiVehicle: ApiVehicle): VehicleEntity {
            return VehicleEntity().apply {
                id = apiVehicle.id
                registration = apiVehicle.registrationNumber
                serialNo = apiVehicle.monitoringDevice?.serialNumber
                    ?.replace(" ", "")?.let { sn ->
                        try {
                            // Only 12- and 18-character serials are reformatted; any other length
                            // is kept as received with its spaces removed.
                            if (sn.length == 12 || sn.length == 18) {
                                // -1 marks that there is no 6-digit hex prefix; an 18-character
                                // prefix that fails to parse gives 0 and is skipped all the same.
                                val dmRef =
                                    try {
                                        if (sn.length == 18)
                                            sn.take(6).toLong(16)
                                        else
                                            -1L
                                    } catch(e: Exception) {
                                        0L
                                    }
                                val rest = sn.substring( if (dmRef == -1L) 0 else 6 ) // skip the 6-digit prefix of 18-character serial numbers
                                // A parse failure yields -1, and the spaceless serial is then
                                // returned unchanged.
                                val blp = try {
                                    rest.drop(4).toLong(16) // skip the 4-digit prefix and parse the remaining hex digits
                                } catch (e: Exception) {
                                    -1L
                                }
                                if (blp != -1L) {
                                    // bits 22 and up: type, bits 17-21: year letter, bits 0-16: order number
                                    val typ = blp.shr(22)
                                    // Subtracting the shifted type leaves only the low 22 bits.
                                    val serial = blp - typ.shl(22)
                                    val year = serial.shr(17)
                                    val ordno = serial - year.shl(17)
                                    val result = buildString {
                                        append("S")
                                        append("%03d".format(typ))
                                        // 64 + year maps year 1 to 'A', 2 to 'B' and so on; a
                                        // 12-digit hex value of 0x400000 + 0x20000 + 5 gives
                                        // "S001A00005".
                                        append((64 + year).toInt().toChar())
                                        append("%05d".format(ordno))
                                    }
                                    result
                                } else
                                    sn
                            } else
                                sn
                        } catch(e: Exception) {
                            // Any unexpected failure falls back to the spaceless serial rather
                            // than failing the whole mapping.
                            sn
                        }
                    }
                manufacturerName = apiVehicle.manufacturerName
                type = apiVehicle.monitoredObjectType
                deleted = apiVehicle.deleted
                // -1 stands for a vehicle with no monitoring device or no device type.
                deviceType = apiVehicle.monitoringDevice?.type ?: -1
            }
        }
    }

}
