package app.login

import app.ble.BleUnit
import app.ble.sessionId

/**
 * Maps a unit to the result of tc.v_2.d applied to its session id.
 */
internal val SessionIdMapper = { data: BleUnit ->
    tc.v_2.d(data.sessionId())
}
