package cz.drariren.wddriver.services.login_api.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class GetUserCredentialsResponse(
    @JsonName("user_id")
    var userId: Long = 0,
    @JsonName("sso_id")
    var ssoId: String?,
    @JsonName("pin")
    var pin: String?,
    @JsonName("login_token")
    var loginToken: String?,
    @JsonName("name")
    var name: String?,
    @JsonName("surname")
    var surName: String?
) {
    /**
     * Null parts are printed as the text "null", for example name null and surName "Novak" gives
     * "null Novak".
     */
    fun fullName(): String {
        return "$name $surName"
    }
}
