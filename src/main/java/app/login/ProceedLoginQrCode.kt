/*
 * Parses QR code text as user-credential JSON through a lenient Gson with a custom CustomJsonType
 * adapter, then hands the result to saveUserCredentials. Parse failures are logged and reported as
 * an invalid code, and save failures go to processError, both on the main dispatcher.
 */
package app.login

import app.json.CustomJsonType
import com.google.gson.GsonBuilder
import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun LoginManager.proceedLoginQrCode(
    qrCode: String
) {
    val credentialsResponse = try {
        // Non-null type: a null parse result (e.g. empty input) is handled as a parse error
        val parsed: GetUserCredentialsResponse = GsonBuilder()
            .apply { setLenient() }
            .registerTypeAdapter(CustomJsonType::class.java, com.dorsalin.sdk.repository.GsonAdapter(1))
            .create()
            .fromJson(qrCode, GetUserCredentialsResponse::class.java)
        parsed
    } catch (parseException: Throwable) {
        withContext(Dispatchers.Main) {
            parseException.reportQrParseError(this@proceedLoginQrCode)
        }
        // Null makes the let below skip saving, so a bad code gets only one report.
        null
    }
    try {
        credentialsResponse?.let(::saveUserCredentials)
    } catch (saveException: Throwable) {
        withContext(Dispatchers.Main) {
            processError(saveException)
        }
    }
}

private fun Throwable.reportQrParseError(
    parentManager: LoginManager
) {
    if (Timber.treeCount() > 0) {
        Timber.e(this, "QR Code parse error")
    }
    // With no listener attached, the failure is only logged.
    parentManager.listener?.onInvalidCode()
}
