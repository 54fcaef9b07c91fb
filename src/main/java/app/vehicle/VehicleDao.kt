package app.vehicle

import entities.VehicleEntity

/**
 * Room DAO of the vehicle table; VehicleDaoImpl implements it.
 */
interface VehicleDao {
    fun insert(vehicle: Any): Long

    fun update(vehicle: Any): Int

    fun delete(vehicle: VehicleEntity): Int

    /**
     * The serial number may be null.
     */
    fun findBySerialNo(vSerialNo: String?): VehicleEntity?

    fun getAll(): ArrayList<VehicleEntity>

    fun findById(vId: Int): VehicleEntity?

    fun getVehiclesByDeviceType(): ArrayList<VehicleEntity>
}
