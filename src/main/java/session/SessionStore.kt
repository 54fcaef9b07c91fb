package session

import auth.Credentials
import com.google.gson.Gson
import converters.TimeConverter
import cz.drariren.wddriver.preferences.user_session.UserSessionPref
import de.devland.esperandro.SharedPreferenceActions
import entities.ActiveJourney
import hirondelle.date4j.DateTime

/**
 * The user's session, over UserSessionPref: credentials and driver details as JSON, the BLE keys,
 * the last update times, the onboarding state and the analytics user id.
 */
class SessionStore(private val userSessionPref: UserSessionPref) {

    private val gson = Gson()

    /**
     * The whole session is stored as one JSON string, which currentSession reads back.
     */
    fun save(userSession: UserSession) = userSessionPref.userCredentials(gson.toJson(userSession))

    fun save(activeJourney: ActiveJourney) = userSessionPref.driverDetails(gson.toJson(activeJourney))

    /**
     * Absent or empty stored text gives null. Malformed JSON makes Gson throw.
     */
    fun currentSession(): UserSession? =
        userSessionPref.userCredentials()?.takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, UserSession::class.java) }

    /**
     * These aliases all read the same stored credentials.
     */
    fun getUserSession(): UserSession? = currentSession()

    fun getSession(): UserSession? = currentSession()

    /**
     * The stored session as the backend login takes it.
     */
    fun credentials(): Credentials? = currentSession()?.let { Credentials(it.ssoId, it.token, it.pin) }

    /**
     * Logged in while a session with a login token is stored.
     */
    fun isLoggedIn(): Boolean = !currentSession()?.token.isNullOrEmpty()

    fun isUserLoggedIn(): Boolean = isLoggedIn()

    /**
     * Absent or empty text gives null. Every alias below returns these same details.
     */
    fun getActiveJourney(): ActiveJourney? =
        userSessionPref.driverDetails()?.takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, ActiveJourney::class.java) }

    fun loadUser(): ActiveJourney? = getActiveJourney()

    fun currentDriver(): ActiveJourney? = getActiveJourney()

    fun currentJourney(): ActiveJourney? = getActiveJourney()

    fun getSelectedDevice(): ActiveJourney? = getActiveJourney()

    fun saveDeviceMID(deviceMID: String) = userSessionPref.deviceMID(deviceMID)

    fun saveDeviceMComKey(deviceMComKey: String) = userSessionPref.deviceMComKey(deviceMComKey)

    fun saveGroupKey(groupKey: String) = userSessionPref.groupKey(groupKey)

    fun deviceMID(): String? = userSessionPref.deviceMID()

    fun deviceMComKey(): String? = userSessionPref.deviceMComKey()

    fun groupKey(): String? = userSessionPref.groupKey()

    /**
     * Times are stored as epoch milliseconds through TimeConverter, and read back the same way.
     */
    fun setLastVehiclesUpdate(time: DateTime) = userSessionPref.vehiclesLastUpdated(TimeConverter.toMillis(time))

    /**
     * When the journey purposes were last updated; epoch zero if never.
     */
    fun getLastUpdateTime(): DateTime = TimeConverter.toTime(userSessionPref.journeyPurposesLastUpdated())

    fun setLastUpdateTime(time: DateTime) = userSessionPref.journeyPurposesLastUpdated(TimeConverter.toMillis(time))

    /** The driver's details, as the vehicle events take them. */
    fun active(): ActiveJourney? = getActiveJourney()

    fun completeOnboarding() = userSessionPref.onboardingFinished(true)

    fun finishOnboarding() = completeOnboarding()

    /**
     * The user id still to be identified to analytics, or null.
     */
    fun identifiedUserId(): String? = userSessionPref.dorsalinUserId()?.takeIf { it.isNotEmpty() }

    /**
     * Writes empty text, which identifiedUserId reads as null. Login then skips analytics
     * identification until a new id is stored.
     */
    fun clearIdentifiedUserId() = userSessionPref.dorsalinUserId("")

    /**
     * Removes every value of the session file.
     */
    fun clear() = (userSessionPref as SharedPreferenceActions).clearAll()
}
