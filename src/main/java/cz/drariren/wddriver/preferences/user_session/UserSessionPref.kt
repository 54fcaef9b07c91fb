/*
 * Declares the per-user session values as accessor pairs, each name overloaded as a no-argument
 * getter and a one-argument setter of the same type; only the String values are nullable.
 */
package cz.drariren.wddriver.preferences.user_session

@Suppress("FunctionName")
interface UserSessionPref {
    fun deviceMID(): String?
    fun deviceMID(value: String?)
    fun driverDetails(): String?
    fun driverDetails(value: String?)
    fun dorsalinUserId(): String?
    fun dorsalinUserId(value: String?)
    fun vehiclesLastUpdated(): Long
    fun vehiclesLastUpdated(value: Long)
    fun userCredentials(): String?
    fun userCredentials(value: String?)
    fun deviceMComKey(): String?
    fun deviceMComKey(value: String?)
    fun journeyPurposesLastUpdated(): Long
    fun journeyPurposesLastUpdated(value: Long)
    fun onboardingFinished(): Boolean
    fun onboardingFinished(value: Boolean)
    fun groupKey(): String?
    fun groupKey(value: String?)
}
