/*
 * Feeds JSON literals to a plain Gson instance and checks what the response classes expose, both
 * raw fields and the helpers computed from them. The cases cover login credentials and tokens, the
 * vehicle list with its nested monitoring device, the BLE key set and driver behaviour results.
 */
package cz.drariren.wddriver.services

import com.google.gson.Gson
import cz.drariren.wddriver.services.be_api.driverbehaviourlight.ApiDriverBehaviourLightResponse
import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import cz.drariren.wddriver.services.login_api.response.GetUserTokensResponse
import cz.drariren.wddriver.services.wd_api.ble_config.response.BleConfigResponse
import cz.drariren.wddriver.services.wd_api.vehicles_list.response.GetVehiclesResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The backend's wire names reach the properties through Gson's SerializedName. */
class ApiResponsesTest {

    private val gson = Gson()

    @Test
    fun loginResponsesReadSnakeCaseKeys() {
        val credentials = gson.fromJson(
            """{"user_id":42,"sso_id":"","pin":"1234","login_token":"t","name":"Jan","surname":"Novak"}""",
            GetUserCredentialsResponse::class.java
        )
        assertEquals(42L, credentials.userId)
        assertEquals("t", credentials.loginToken)
        // fullName joins name and surname with one space.
        assertEquals("Jan Novak", credentials.fullName())

        // token() prefixes the access token with "Bearer ", and an empty access token gives null.
        assertEquals("Bearer abc", gson.fromJson("""{"accessToken":"abc"}""", GetUserTokensResponse::class.java).token())
        assertNull(gson.fromJson("""{"accessToken":""}""", GetUserTokensResponse::class.java).token())
    }

    @Test
    fun vehiclesAndKeysReadTheirWireNames() {
        val vehicles = gson.fromJson(
            """{"results":[{"id":3,"monitoring_device":{"id":9,"serial_number":"SN9","monitoring_device_type":7},
               "registration_number":"1AB 2345","manufacturer_name":"Skoda","monitored_object_type_id":1,"deleted":0}]}""",
            GetVehiclesResponse::class.java
        ).vehicles
        // The nested monitoring_device object maps onto monitoringDevice. It is read through
        // single() because the list holds one vehicle.
        assertEquals("SN9", vehicles.single().monitoringDevice!!.serialNumber)
        assertEquals("1AB 2345", vehicles.single().registrationNumber)

        val keys = gson.fromJson("""{"deviceMID":"m","groupKEY":"g","deviceMComKEY":"c"}""", BleConfigResponse::class.java)
        // The mixed-case keys deviceMID, groupKEY and deviceMComKEY fill deviceMID, groupKey and
        // deviceMComKey.
        assertEquals(listOf("m", "g", "c"), listOf(keys.deviceMID, keys.groupKey, keys.deviceMComKey))
    }

    @Test
    fun driverBehaviourRatingsAverageTheBrakingPenalties() {
        val ratings = """{"city_dangerous_breaking_penalty":2,"country_dangerous_breaking_penalty":4,
            "highway_dangerous_breaking_penalty":9}"""
        val response = gson.fromJson(
            """{"act":[{"id":"a","driver":{"id":5,"name":"Jan"},"ratings":$ratings,"score":{"overall":81}}],
               "number_of_drivers":12}""",
            ApiDriverBehaviourLightResponse::class.java
        )
        val act = response.act!!.single()
        assertEquals(5, act.driver!!.id)
        assertEquals(81, act.score!!.overall.toInt())
        // The three braking penalties average to (2 + 4 + 9) / 3 = 5.0, compared with no
        // tolerance.
        assertEquals(5.0, act.ratings!!.dangerousBreakingPenalty(), 0.0)
        // The JSON has no prev key, so Gson leaves the field null.
        assertNull(response.prev)
    }
}
