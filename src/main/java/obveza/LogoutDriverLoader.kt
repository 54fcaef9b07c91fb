/*
 * Clears the driver assigned to a vehicle on the backend by sending driver_id with empty auxiliary
 * data, returning true only for a successful response; an unauthorized response logs the user out
 * and notifies the listener instead.
 */
package obveza

import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.utils.isUnauthorized
import cz.drariren.wddriver.services.be_api.obveza.ApiObveza
import cz.drariren.wddriver.services.be_api.obveza.AuxData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogoutDriverLoader(private val manager: ObveZaManager, private val vehicleId: String) {

    suspend operator fun invoke(): Boolean {
        var success = false
        // Both AuxData fields are null, unlike the login request, which sends the active
        // hw_device.
        val logoutProperty = ApiObveza("driver_id", vehicleId, AuxData(null, null))
        try {
            val response = manager.backendApi.editObveza(listOf(logoutProperty))
            if (response.isSuccess) {
                success = true
            } else if (response.isUnauthorized) {
                // logout and listener callback run on the main thread
                withContext(Dispatchers.Main) {
                    manager.logoutManager.logout()
                    manager.listener?.onLogout()
                }
            }
        } catch (ex: Exception) {
            // a failed request counts as an unsuccessful logout
        }
        // Unauthorized responses still return false, after the logout has run.
        return success
    }
}
