package app.api

import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import cz.drariren.wddriver.services.wd_api.ble_config.response.BleConfigResponse
import cz.drariren.wddriver.services.wd_api.journey_purposes.response.GetJourneyPurposesResponse
import cz.drariren.wddriver.services.wd_api.vehicles_list.response.GetVehiclesResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit contract for the fleet data of the logged-in driver: vehicles, BLE keys, trip purposes
 * and the driver's personal number. Every call needs an access token.
 */
interface WdApiService {
    /**
     * Takes no arguments; the vehicles answered are those of the logged-in driver.
     */
    @GET("main-data-new/vehicles/")
    suspend fun getVehicles(): Response<GetVehiclesResponse>

    /**
     * The token is the session's login token; a null token leaves the parameter out.
     */
    @GET("main-data-new/ble-config/")
    suspend fun getBleConfig(@Query("token") token: String?): Response<BleConfigResponse>

    /**
     * Takes no arguments; the purposes answered belong to the logged-in driver's fleet data.
     */
    @GET("main-data-new/journey-purposes/")
    suspend fun getJourneyPurposes(): Response<GetJourneyPurposesResponse>

    /**
     * Stores the personal number entered by the driver and answers with the driver's info, whose
     * sso_id is then that number; pin and login_token stay empty in this answer.
     */
    @FormUrlEncoded
    @POST("main-data-new/user/personal-number/")
    suspend fun sendPersonalNumber(@Field("personal_number") personalNumber: String): Response<GetUserCredentialsResponse>
}
