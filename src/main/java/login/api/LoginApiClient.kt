/*
 * Implements LoginApi by passing each call to a Retrofit proxy built from the injected ApiClient's
 * apiRetrofit. The base URL and HTTP client settings therefore come from that ApiClient.
 */
package login.api

import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import cz.drariren.wddriver.services.login_api.response.GetUserTokensResponse
import javax.inject.Inject
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import ssl.ApiClient

class LoginApiClient @Inject constructor(client: ApiClient) : LoginApi {
    /**
     * The proxy is created from the interface, so Retrofit reads the interface's annotations;
     * those on the overrides below only mirror them.
     */
    private val api = client.apiRetrofit.create(LoginApi::class.java)

    @GET("mdn/ewdrr/")
    override suspend fun fetchUserCredentials(@Query("key") key: String): Response<GetUserCredentialsResponse> = api.fetchUserCredentials(key)

    @FormUrlEncoded
    @POST("main-data-new/user/{ssoId}/login/")
    override suspend fun loginUser(@Path("ssoId") ssoId: String, @Field("login_token") loginToken: String, @Field("pin") pin: String): Response<GetUserTokensResponse> = api.loginUser(ssoId, loginToken, pin)
}
