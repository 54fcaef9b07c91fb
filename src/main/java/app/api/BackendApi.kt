package app.api

import cz.drariren.wddriver.services.be_api.driverbehaviourlight.ApiDriverBehaviourLightResponse
import cz.drariren.wddriver.services.be_api.obveza.ApiObveza
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit contract for the vehicle events ("obveza": which driver is in which vehicle, and the
 * trip type) and the driver-behaviour figures. Every call needs an access token.
 */
interface BackendApi {
    /**
     * All given events go in one request body; the answer is read only for its status.
     */
    @POST("obveza/")
    suspend fun editObveza(@Body obveza: List<ApiObveza>): Response<Unit>

    /**
     * Answers a JSON object keyed by the given vehicle ids, each holding that vehicle's last
     * events as a list of ApiObveza.
     */
    @GET("obveza/last/")
    suspend fun fetchLastObveza(@Query("ids") vehicleIds: List<String>): Response<ResponseBody>

    /**
     * Takes no argument naming a driver.
     */
    @GET("driver-behaviour-light/")
    suspend fun getDriverBehaviourLight(): Response<ApiDriverBehaviourLightResponse>
}
