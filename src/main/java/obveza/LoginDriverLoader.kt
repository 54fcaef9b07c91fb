package obveza

import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.services.be_api.obveza.ApiObveza
import cz.drariren.wddriver.services.be_api.obveza.AuxData

class LoginDriverLoader(private val driverId: String, private val manager: ObveZaManager, tripType: Boolean) {

    private val tripType: Boolean = tripType

    suspend operator fun invoke(): Boolean {
        val hw_device = manager.journeys.active()?.deviceId()
        var success = false

        // Both properties go in one request, so they succeed or fail together; hw_device is null
        // when no journey is active.
        val editedProperties = listOf(
                ApiObveza("driver_id", driverId, AuxData("hw_device", hw_device)),
                ApiObveza("trip_type", driverId, AuxData(isPrivate = tripType)))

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
