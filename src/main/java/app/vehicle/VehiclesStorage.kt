package app.vehicle

import app.model.holders.VehicleMapper
import cz.drariren.wddriver.database.WDDriverDatabase
import cz.drariren.wddriver.services.wd_api.vehicles_list.response.ApiVehicle
import entities.VehicleEntity

/**
 * Storage of the fleet's vehicles, over the vehicle table.
 */
class VehiclesStorage(database: WDDriverDatabase) {

    private val vehicleDao = database.getVehicleDao()

    fun getAll(): List<VehicleEntity> = vehicleDao.getAll()

    fun insert(vehicle: VehicleEntity): Long = vehicleDao.insert(vehicle)

    fun update(vehicle: VehicleEntity): Int = vehicleDao.update(vehicle)

    fun delete(vehicle: VehicleEntity): Int = vehicleDao.delete(vehicle)

    /**
     * Stores the vehicles of a backend response; a vehicle with a stored id replaces it.
     */
    fun addAll(vehicles: List<ApiVehicle>) {
        // One insert per vehicle with no transaction around the loop, so an exception midway keeps
        // the vehicles already inserted. An empty list changes nothing.
        vehicles.forEach { vehicleDao.insert(VehicleMapper.fromApiVehicle(it)) }
    }
}
