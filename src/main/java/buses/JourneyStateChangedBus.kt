package buses

import app.ble.BleUnit
import events.Subject
import javax.inject.Inject
import javax.inject.Singleton

/** Fires with a unit whose advertised journey state changed between two scans. */
@Singleton
class JourneyStateChangedBus @Inject constructor() : Subject<BleUnit>()
