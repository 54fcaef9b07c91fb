package app.login

import app.ble.BleUnit
import app.ble.sessionId

/**
 * Has the same body as SessionIdMapper.
 */
internal val SessionIdMapperAlt = { data: BleUnit ->
    tc.v_2.d(data.sessionId())
}
