/*
 * Lambda with the same body as SessionIdMapper, mapping a BleUnit's sessionId.
 */
package app.login

import app.ble.BleUnit
import app.ble.sessionId

internal val SessionIdMapperAlt = { data: BleUnit ->
    text.TextHelper.unchanged(data.sessionId())
}
