/*
 * Implements WdApiService by forwarding each suspend call unchanged to a Retrofit-generated
 * WdApiService built from the injected ApiClient's apiRetrofit. The vehicles, BLE config, journey
 * purposes and personal-number requests all go out through that Retrofit instance.
 */
package wd.api

import app.api.WdApiService
import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import cz.drariren.wddriver.services.wd_api.ble_config.response.BleConfigResponse
import cz.drariren.wddriver.services.wd_api.journey_purposes.response.GetJourneyPurposesResponse
import cz.drariren.wddriver.services.wd_api.vehicles_list.response.GetVehiclesResponse
import javax.inject.Inject
import retrofit2.Response
import ssl.ApiClient

class WdApiServiceClient @Inject constructor(client: ApiClient) : WdApiService {
    /**
     * Created once per client instance, when it is constructed.
     */
    private val api = client.apiRetrofit.create(WdApiService::class.java)

    override suspend fun getVehicles(): Response<GetVehiclesResponse> = api.getVehicles()

    override suspend fun getBleConfig(token: String?): Response<BleConfigResponse> = api.getBleConfig(token)

    override suspend fun getJourneyPurposes(): Response<GetJourneyPurposesResponse> = api.getJourneyPurposes()

    override suspend fun sendPersonalNumber(personalNumber: String): Response<GetUserCredentialsResponse> = api.sendPersonalNumber(personalNumber)
}
