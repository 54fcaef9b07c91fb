package cz.drariren.wddriver.services.login_api.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class GetUserTokensResponse(
    @JsonName("accessToken")
    var accessToken: String?,
    @JsonName("refreshToken")
    var refreshToken: String?
) {
    /**
     * Returns null for a null or empty access token, otherwise the token with a "Bearer " prefix,
     * ready for an Authorization header.
     */
    fun token(): String? {
        return if (accessToken.isNullOrEmpty()) null else "Bearer $accessToken"
    }
}
