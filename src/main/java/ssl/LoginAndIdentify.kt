/*
 * Logs in with stored credentials and maps the reply to an AuthResult: type 1 with the access
 * token on success, 2 on rejection, 3 otherwise. A successful login with a token also re-registers
 * the tracking customer when an identified user id is stored. ApiClient's token provider runs it
 * under runBlocking and turns any exception into type 3.
 */
package ssl

import android.provider.Settings
import auth.Credentials
import com.dorsalin.sdk.models.CustomerIds
import com.dorsalin.sdk.models.PropertiesList
import cz.drariren.wddriver.services.login_api.response.GetUserTokensResponse
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import timber.log.Timber
import cz.drariren.wddriver.utils.isRejected
import cz.drariren.wddriver.utils.isSuccess

suspend fun ApiClient.loginAndIdentify(credentials: Credentials): AuthInterceptor.AuthResult {
    val loginResponse = loginApi.loginUser(credentials.ssoId, credentials.loginToken, credentials.pin)
    return if (loginResponse.isSuccess) {
        val loginResult: GetUserTokensResponse? = loginResponse.body()
        val accessToken = loginResult?.accessToken
        if (accessToken != null) {
            dorsalinTracker.run {
                // Clearing the id at the end makes later logins skip this block; if
                // identifyCustomer throws, the id stays set for the next attempt.
                if (sessionStorage.identifiedUserId() != null) {
                    if (Timber.treeCount() > 0) {
                        Timber.d("Identify user: null (null)")
                    }
                    var deviceId: String? =
                            try {
                                Settings.Secure.getString(context.contentResolver, "android_id")
                            } catch (e: Throwable) {
                                if (Timber.treeCount() > 0) {
                                    Timber.e(e, "Could not get ANDROID_ID")
                                }
                                null
                            }
                    // Fall back to a stored or newly generated device id
                    if (deviceId.isNullOrBlank()) {
                        deviceId = mainSettingsStorage.deviceId()
                        if (deviceId.isNullOrBlank()) {
                            deviceId = UUID.randomUUID().toString()
                            mainSettingsStorage.setDeviceId(deviceId)
                        }
                    }
                    val locale = Locale.getDefault()
                    val ids = CustomerIds().withId("registered", deviceId)
                    val map = HashMap<String, Any>()
                    map["user_id"] = ""
                    map["user_name"] = ""
                    map["name"] = ""
                    map["device_id"] = deviceId
                    map["language"] = locale.language
                    // With default locale en_US this gives language "en" and country "United
                    // States", always named in English.
                    map["country"] = locale.getDisplayCountry(Locale.ENGLISH)
                    map["email"] = ""
                    map["crm_id"] = ""
                    map["app_id"] = context.packageName
                    val list = PropertiesList(map)
                    dorsalin.identifyCustomer(ids, list)
                    sessionStorage.clearIdentifiedUserId()
                }
            }
        }
        // A success whose body lacks a token still yields type 1 with a null token, so the
        // interceptor returns the refused response.
        AuthInterceptor.AuthResult(
                1,
                accessToken
        )
    } else if (loginResponse.isRejected) {
        AuthInterceptor.AuthResult(2)
    } else {
        AuthInterceptor.AuthResult(3)
    }
}
