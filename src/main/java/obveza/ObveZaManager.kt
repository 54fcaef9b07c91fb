package obveza

import app.api.BackendApi
import app.login.BaseManager
import app.login.LogoutManager
import app.vehicle.VehiclesStorage
import com.google.gson.Gson
import cz.drariren.wddriver.services.be_api.obveza.ApiObveza
import entities.VehicleEntity
import javax.inject.Inject
import org.json.JSONObject
import session.SessionStore

/** A vehicle's last events, one per type. */
typealias Stream = List<ApiObveza>

/**
 * The vehicle events ("obveza"): which driver is logged in to which vehicle, with the trip type.
 * The loaders post and fetch them; a refused session logs out and tells the listener.
 */
class ObveZaManager @Inject constructor(
    val logoutManager: LogoutManager,
    val backendApi: BackendApi,
    val vehiclesStorage: VehiclesStorage,
    val sessionStorage: SessionStore,
) : BaseManager<ObveZaManager.Listener>() {

    // Only the logout is reported here. The suspend calls return their results directly.
    interface Listener {
        /** The backend refused the session and the driver was logged out. */
        fun onLogout()
    }

    // Reads one vehicle's JSON array into ApiObveza objects. An id absent from the JSON gives an
    // empty list, not null.
    private val gson = Gson()

    /** The last events of every stored vehicle; empty when they could not be fetched. */
    suspend fun loadVehicleObveza(): Map<VehicleEntity, List<ApiObveza>?> = MustreamDetailsLoader(this)()

    /** Logs the current driver in to the vehicle, with the trip type (true = private). */
    suspend fun loginDriver(vehicleId: String, isPrivate: Boolean): Boolean = LoginDriverLoader(vehicleId, this, isPrivate)()

    // The loader's arguments come in a different order from loginDriver: manager first, then
    // vehicle id.
    suspend fun logoutDriver(vehicleId: String): Boolean = LogoutDriverLoader(this, vehicleId)()

    /** The events listed under the vehicle id; none when the id is missing. */
    fun parseStreamDetails(json: JSONObject, id: String): Stream =
        json.optJSONArray(id)?.let { gson.fromJson(it.toString(), Array<ApiObveza>::class.java).toList() } ?: emptyList()
}
