package entities

/**
 * A vehicle row of the vehicle table (Room entity cz.drariren.wddriver.model.Vehicle).
 */
class VehicleEntity(
    @JvmField var id: Int = 0,
    @JvmField var registration: String? = null,
    @JvmField var serialNo: String? = null,
    @JvmField var manufacturerName: String? = null,
    @JvmField var type: Int = 0,
    @JvmField var deviceType: Int = 0,
    @JvmField var deleted: Int = 0,
)
