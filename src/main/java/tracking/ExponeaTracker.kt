package tracking

import android.content.Context
import app.settings.MainSettingsStorage
import com.dorsalin.sdk.Dorsalin
import session.SessionStore

/**
 * Identifies the logged-in user to analytics (dorsalin) after a login; the stores give the user id
 * still to be identified and the device id.
 */
class ExponeaTracker(
    val context: Context,
    val mainSettingsStorage: MainSettingsStorage,
    val sessionStorage: SessionStore,
    val dorsalin: Dorsalin,
)
