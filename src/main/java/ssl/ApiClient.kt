/*
 * Builds the app's HTTP stack once and exposes it as one login service and three Retrofit
 * instances. The init block first calls client() to assemble a shared OkHttpClient with fixed
 * timeouts, an AuthInterceptor and overrides from the debug settings. Each Retrofit then wraps
 * that client, or a copy of it, with the base URL from the same settings. The interceptor logs in
 * again through loginAndIdentify, which calls loginApi, so login requests must bypass the
 * interceptor.
 */
package ssl

import android.annotation.SuppressLint
import analytics.ExponeaEvent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import debugsettings.DebugSettingsStorage
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import java.net.InetAddress
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.runBlocking
import login.api.LoginApi
import okhttp3.Dns
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import session.SessionStore
import tracking.ExponeaTracker

@Singleton
class ApiClient
@Inject
constructor(
        val debugSettingsStorage: DebugSettingsStorage,
        networkFlipperPlugin: NetworkFlipperPlugin,
        val userSessionStorage: SessionStore,
        val dorsalinTracker: ExponeaTracker,
) {

    // newBuilder copies the shared client's settings, so clearing interceptors on the copy leaves
    // the interceptor list of the other three instances intact.
    val loginApi: LoginApi
    // The three Retrofit instances share one client and base URL and differ only in their Gson
    // setup; callers create their own service interfaces from them.
    val apiRetrofit: Retrofit
    val analyticsRetrofit: Retrofit
    val dorsalinRetrofit: Retrofit

    companion object {
        const val UNSET = 0
    }

    //region client configuration
    private fun client(): OkHttpClient {
        // The interceptor calls this provider only after a 401 or 403 response, inside its own
        // lock, so concurrent refusals log in one at a time. A type 3 result has no token, so the
        // interceptor returns the refused response unchanged. sessionKey holds back a token issued
        // under an earlier session.
        val authInterceptor = AuthInterceptor(
            tokenProvider = {
                val credentials = userSessionStorage.credentials()
                if (credentials != null) {
                    try {
                        // runBlocking makes the OkHttp thread wait for the suspending login, and
                        // any exception from login or identify becomes a type 3 result instead of
                        // failing the original call.
                        runBlocking { loginAndIdentify(credentials) }
                    } catch (e: Exception) {
                        AuthInterceptor.AuthResult(3)
                    } ?: AuthInterceptor.AuthResult(3)
                } else {
                    AuthInterceptor.AuthResult(3)
                }
            },
            sessionKey = { userSessionStorage.currentSession()?.token }
        )

        // Each 20 second limit applies separately to connecting, each read and each write, and
        // carries over to the login copy.
        val builder =
                OkHttpClient.Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .addInterceptor(authInterceptor)

        if (debugSettingsStorage.settings().isUnsafeSslEnabled) {
            try {
                // Create a trust manager that does not validate certificate chains
                val trustAllCerts =
                        arrayOf<TrustManager>(
                                object : X509TrustManager {
                                    override fun getAcceptedIssuers(): Array<X509Certificate?> {
                                        return arrayOfNulls(0)
                                    }

                                    @SuppressLint("TrustAllX509TrustManager")
                                    override fun checkClientTrusted(
                                            certs: Array<X509Certificate?>?,
                                            authType: String?
                                    ) {
                                    }

                                    @SuppressLint("TrustAllX509TrustManager")
                                    override fun checkServerTrusted(
                                            certs: Array<X509Certificate?>?,
                                            authType: String?
                                    ) {
                                    }
                                }
                        )

                // Install the all-trusting trust manager
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustAllCerts, SecureRandom())
                // Create an ssl socket factory with our all-trusting manager
                val sslSocketFactory = sslContext.socketFactory
                // Provide a SSL socket factory
                builder.sslSocketFactory(
                        sslSocketFactory,
                        trustAllCerts[0] as X509TrustManager
                )
                builder.hostnameVerifier { _, _ -> true }
            } catch (ignored: Exception) {}
        }

        // A null or empty name keeps the system resolver; any other value routes every host
        // through FixedDns.
        val dnsName = debugSettingsStorage.settings().dnsName
        if (!dnsName.isNullOrEmpty()) {
            builder.dns(FixedDns(dnsName))
        }

        return builder.build()
    }
    //endregion

    //region client
    private fun retrofitClientBuilder(okHttpClient: OkHttpClient): Retrofit.Builder {
        return Retrofit.Builder().apply {
            // Read when each builder is made, so all four instances keep the value current at
            // construction; Retrofit throws if the URL's path does not end in "/".
            baseUrl(debugSettingsStorage.settings().baseUrl())
            client(okHttpClient)
        }
    }
    //endregion

    init {
        // One shared HTTP client for all Retrofit instances
        val okHttpClient = client()

        // The login calls go without the AuthInterceptor: a refused login is answered as it is,
        // not with another login.
        loginApi =
                retrofitClientBuilder(okHttpClient.newBuilder().apply { interceptors().clear() }.build())
                        .apply {
                            addConverterFactory(
                                    GsonConverterFactory.create(
                                            Gson()
                                    )
                            )
                        }
                        .build()
                        .create(LoginApi::class.java)

        apiRetrofit =
                retrofitClientBuilder(okHttpClient)
                        .apply {
                            addConverterFactory(
                                    GsonConverterFactory.create(
                                            Gson()
                                    )
                            )
                        }
                        .build()

        analyticsRetrofit =
                retrofitClientBuilder(okHttpClient)
                        .apply {
                            addConverterFactory(
                                    GsonConverterFactory.create(
                                            Gson()
                                    )
                            )
                        }
                        .build()

        // serializeNulls writes null properties as JSON null instead of omitting them, and
        // ExponeaEvent values go through the registered adapter; the other instances use a default
        // Gson that drops nulls.
        dorsalinRetrofit =
                retrofitClientBuilder(okHttpClient)
                        .apply {
                            addConverterFactory(
                                    GsonConverterFactory.create(
                                            GsonBuilder()
                                                    .serializeNulls()
                                                    .registerTypeAdapter(
                                                            ExponeaEvent::class.java,
                                                            com.dorsalin.sdk.repository.GsonAdapter(2)
                                                    )
                                                    .create()
                                    )
                            )
                        }
                        .build()
    }

    // Resolves every host name to the address of the configured DNS name
    private class FixedDns(val dnsName: String) : Dns {
        /**
         * Ignores the requested host and resolves the fixed name on every connection; an
         * unresolvable name throws UnknownHostException and fails the request, and the single
         * returned address leaves OkHttp no other route.
         */
        override fun lookup(hostname: String): MutableList<InetAddress> {
            val address = InetAddress.getByName(dnsName)
            return listOf(address).toMutableList()
        }
    }
}
