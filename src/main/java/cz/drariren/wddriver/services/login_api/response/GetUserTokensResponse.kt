/*
 * Holds the access and refresh token pair from a Gson-parsed reply and builds a Bearer header
 * value from the access token.
 */
package cz.drariren.wddriver.services.login_api.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetUserTokensResponse(
    @SerializedName("accessToken")
    var accessToken: String?,
    @SerializedName("refreshToken")
    var refreshToken: String?
) {
    /**
     * Returns null for a null or empty access token; otherwise "abc" becomes "Bearer abc".
     */
    fun token(): String? {
        return if (accessToken.isNullOrEmpty()) null else "Bearer $accessToken"
    }
}
