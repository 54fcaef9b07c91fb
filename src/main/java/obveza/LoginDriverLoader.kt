package obveza

import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.services.be_api.obveza.ApiObveza
import cz.drariren.wddriver.services.be_api.obveza.AuxData

class LoginDriverLoader(private val vehicleId: String, private val manager: ObveZaManager, private val isPrivate: Boolean) {

    suspend operator fun invoke(): Boolean {
        val hwDevice = manager.sessionStorage.active()?.deviceId()
        var success = false

        // Both properties go in one request, so they succeed or fail together; hwDevice is null
        // when no journey is active.
        val editedProperties = listOf(
                ApiObveza("driver_id", vehicleId, AuxData("hw_device", hwDevice)),
                ApiObveza("trip_type", vehicleId, AuxData(isPrivate = isPrivate)))

        try {
            val response = manager.backendApi.editObveza(editedProperties)
            // Any exception leaves success false, so callers cannot tell a network failure from a
            // rejected edit.
            success = response.isSuccess
        } catch (ex: Exception) {
            // a failed request counts as an unsuccessful login
        }
        return success
    }
}
