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

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val response = chain.proceed(builder.build())
        if (response.code == 401 || response.code == 403) {
            synchronized(this) {
                val accessToken = tokenProvider.invoke().accessToken
                if (null != accessToken) {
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
