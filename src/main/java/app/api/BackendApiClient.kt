/*
 * Implements BackendApi by passing each call unchanged to a Retrofit proxy made from the injected
 * ApiClient's apiRetrofit.
 */
package app.api

import cz.drariren.wddriver.services.be_api.driverbehaviourlight.ApiDriverBehaviourLightResponse
import cz.drariren.wddriver.services.be_api.obveza.ApiObveza
import javax.inject.Inject
import okhttp3.ResponseBody
import retrofit2.Response
import ssl.ApiClient

class BackendApiClient @Inject constructor(client: ApiClient) : BackendApi {
    /**
     * Made once at construction and shared by every call on this instance.
     */
    private val api = client.apiRetrofit.create(BackendApi::class.java)

    override suspend fun editObveza(obveza: List<ApiObveza>): Response<Unit> = api.editObveza(obveza)

    override suspend fun fetchLastObveza(vehicleIds: List<String>): Response<ResponseBody> = api.fetchLastObveza(vehicleIds)

    override suspend fun getDriverBehaviourLight(): Response<ApiDriverBehaviourLightResponse> = api.getDriverBehaviourLight()
}
