/*
 * Declares the Retrofit login endpoints as suspend functions returning raw Response objects, so
 * callers must check HTTP status and body themselves.
 */
package login.api

import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import cz.drariren.wddriver.services.login_api.response.GetUserTokensResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LoginApi {
    @GET("mdn/ewdrr/")
    suspend fun fetchUserCredentials(@Query("key") key: String): Response<GetUserCredentialsResponse>

    /**
     * Sends ssoId in the URL path, and the login token and PIN as form fields.
     */
    @FormUrlEncoded
    @POST("main-data-new/user/{ssoId}/login/")
    suspend fun loginUser(
        @Path("ssoId") ssoId: String,
        @Field("login_token") loginToken: String,
        @Field("pin") pin: String
    ): Response<GetUserTokensResponse>
}
