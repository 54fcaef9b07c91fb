/*
 * Gson-parsed credentials reply with mutable user id, sso id, pin, login token, name and surname,
 * plus a helper that joins the two name parts.
 */
package cz.drariren.wddriver.services.login_api.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetUserCredentialsResponse(
    @SerializedName("user_id")
    var userId: Long = 0,
    @SerializedName("sso_id")
    var ssoId: String?,
    @SerializedName("pin")
    var pin: String?,
    @SerializedName("login_token")
    var loginToken: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("surname")
    var surName: String?
) {
    /**
     * Joins name and surName with one space; a null part prints as the text "null", so two null
     * parts give "null null".
     */
    fun fullName(): String {
        return "$name $surName"
    }
}
