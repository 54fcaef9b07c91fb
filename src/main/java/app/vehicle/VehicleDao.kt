package app.vehicle

import entities.PurposeRepository

/**
 * Room DAO of the vehicle table; VehicleDaoImpl implements it.
 */
interface VehicleDao {
    fun insert(vehicle: Any): Long

    fun update(vehicle: Any): Int

    fun delete(vehicle: PurposeRepository): Int

    fun findBySerialNo(vSerialNo: String?): PurposeRepository?

    fun getAll(): ArrayList<PurposeRepository>

    fun findById(vId: Int): PurposeRepository?

    fun getVehiclesByDeviceType(): ArrayList<PurposeRepository>
}
