/*
 * Drives the login and fleet endpoints through Retrofit against a local StandInBackend, which is
 * started with each test instance and shut down after each test. Every api() call builds its own
 * client, whose interceptor adds a bearer header only when a token is passed. The first test
 * fetches credentials by key, logs in for a token, and checks that an unknown key gives an empty
 * answer and a wrong PIN is refused. The second test shows the vehicles call refused without a
 * token and answered with the login's access token.
 */
package app.api

import com.google.gson.Gson
import cz.drariren.wddriver.utils.isEmpty
import cz.drariren.wddriver.utils.isRejected
import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.utils.isUnauthorized
import kotlinx.coroutines.runBlocking
import login.api.LoginApi
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.backend.StandInBackend

class BackendCallsTest {

    private val backend = StandInBackend().start()

    private fun <T> api(service: Class<T>, accessToken: String? = null): T =
        Retrofit.Builder()
            .baseUrl(backend.url())
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                accessToken?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(service)

    @After
    fun shutdown() = backend.shutdown()

    @Test
    fun credentialsByKeyLogInForTokensAndWrongKeysAreRefused() = runBlocking {
        val loginApi = api(LoginApi::class.java)
        // Credentials are fetched by activation key; ssoId, loginToken and pin from this answer
        // feed the login below.
        val credentials = loginApi.fetchUserCredentials("ACT-7Q2M-1001").body()!!
        assertEquals(1001L, credentials.userId)
        assertEquals("Jana Dvořáková", credentials.fullName())

        val tokens = loginApi.loginUser(credentials.ssoId!!, credentials.loginToken!!, credentials.pin!!)
        assertTrue(tokens.isSuccess)
        assertTrue(tokens.body()!!.token()!!.startsWith("Bearer "))

        assertTrue(loginApi.fetchUserCredentials("ACT-0000-0000").isEmpty)
        // Only the PIN differs from the successful login, so the refusal is caused by the PIN
        // alone.
        assertTrue(loginApi.loginUser(credentials.ssoId!!, credentials.loginToken!!, "0000").isRejected)
    }

    @Test
    fun fleetCallsAreRefusedWithoutAnAccessToken() = runBlocking {
        assertTrue(api(WdApiService::class.java).getVehicles().isUnauthorized)

        val credentials = api(LoginApi::class.java).fetchUserCredentials("ACT-3K8P-1002").body()!!
        // The elvis falls back to an empty SSO id, since this key's credentials may carry none.
        val accessToken = api(LoginApi::class.java)
            .loginUser(credentials.ssoId ?: "", credentials.loginToken!!, credentials.pin!!).body()!!.accessToken
        val vehicles = api(WdApiService::class.java, accessToken).getVehicles()
        assertEquals(listOf(12, 13, 14), vehicles.body()!!.vehicles.map { it.id })
    }
}
