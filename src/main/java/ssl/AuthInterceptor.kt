package ssl

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(val tokenProvider: () -> AuthResult) : Interceptor {

    // type: 1 = success, 2 = rejected, 3 = error
    class AuthResult(
            type: Int,
            val accessToken: String? = null,
            expiresAt: Long = System.currentTimeMillis()
    )

    /** The access token of the last login; sent with every request until it is refused. */
    @Volatile
    private var accessToken: String? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val sentToken = this.accessToken
        if (null != sentToken) {
            builder.header("Authorization", String.format("Bearer %s", sentToken))
        }
        val response = chain.proceed(builder.build())
        if (response.code == 401 || response.code == 403) {
            synchronized(this) {
                // Another request may have logged in again meanwhile; its token is used then.
                val accessToken = this.accessToken.takeIf { it != sentToken } ?: tokenProvider.invoke().accessToken
                if (null != accessToken) {
                    this.accessToken = accessToken
                    response.close()
                    val accessTokenValue = String.format("Bearer %s", accessToken)
                    builder.header("Authorization", accessTokenValue)
                    return chain.proceed(builder.build())
                }
            }
        }
        return response
    }
}
