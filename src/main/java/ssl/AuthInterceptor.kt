package ssl

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * sessionKey names the session a token belongs to: a token is sent only while that session lasts.
 */
class AuthInterceptor(val tokenProvider: () -> AuthResult, val sessionKey: () -> Any? = { null }) : Interceptor {

    // type: 1 = success, 2 = rejected, 3 = error
    class AuthResult(
            type: Int,
            val accessToken: String? = null,
            expiresAt: Long = System.currentTimeMillis()
    )

    /** The access token of the last login; sent with every request until it is refused. */
    @Volatile
    private var accessToken: String? = null

    /** The session the access token was issued for. */
    @Volatile
    private var accessTokenSession: Any? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // A token from an earlier session is withheld. The request goes out without Authorization,
        // and a refusal then triggers a fresh login.
        val sentToken = this.accessToken.takeIf { accessTokenSession == sessionKey() }
        if (null != sentToken) {
            builder.header("Authorization", String.format("Bearer %s", sentToken))
        }
        val response = chain.proceed(builder.build())
        if (response.code == 401 || response.code == 403) {
            // Concurrent refusals log in one at a time. tokenProvider runs under this lock, so the
            // other refused requests wait for it.
            synchronized(this) {
                // Another request may have logged in again meanwhile; its token is used then.
                val accessToken = this.accessToken.takeIf { it != sentToken && accessTokenSession == sessionKey() }
                        ?: tokenProvider.invoke().accessToken
                if (null != accessToken) {
                    this.accessToken = accessToken
                    accessTokenSession = sessionKey()
                    // OkHttp needs the first response closed before the chain proceeds again.
                    response.close()
                    builder.header("Authorization", String.format("Bearer %s", accessToken))
                    // There is only one retry: a second refusal is returned as it is, without
                    // another login.
                    return chain.proceed(builder.build())
                }
            }
        }
        return response
    }
}
