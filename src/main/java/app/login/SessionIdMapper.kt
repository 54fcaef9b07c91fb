package app.login

import app.ble.BleUnit
import app.ble.sessionId

/**
 * Maps a unit to the result of text.TextHelper.unchanged applied to its session id.
 */
internal val SessionIdMapper = { data: BleUnit ->
    text.TextHelper.unchanged(data.sessionId())
}
