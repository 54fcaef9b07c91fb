/*
 * Periodic timer job that rebuilds the main screen's vehicle lists. On the IO dispatcher it reads
 * debug flags and stored BLE devices, drops stale ones and maps the rest to DeviceListItem. It
 * then asks the presenter for the other vehicles and shows the result from the main thread.
 */
package app.main.callbacks

import androidx.lifecycle.ActivityHelpers
import app.common.TimeConstants
import app.ble.displayName
import app.ble.id
import app.ble.isMobile
import app.ble.isSelectedBy
import app.ble.manufacturer
import app.ble.pendingStateFor
import app.ble.vin
import cz.drariren.wddriver.ui.main.MainPresenter
import cz.drariren.wddriver.ui.main.data.DeviceListItem
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import text.normalized

class RefreshTimerTask(val presenter: MainPresenter) : TimerTask() {

	override fun run() {
		// Captured on the timer thread before launching, so the vehicle refresh gets this run's
		// scheduled time rather than the time the coroutine runs.
		val date = scheduledExecutionTime()
		presenter.launch(Dispatchers.IO) {
			val testMode = presenter.debugSettingsStorage.isTestMode()
			val showAllBleUnits = presenter.debugSettingsStorage.isDetailedPanelShown()
			val searchServices = presenter.debugSettingsStorage.isDebugMode()
			val storedDevices = presenter.bleDevicesStorage.getDevices(searchServices)

			// keep only devices seen recently enough
			val filteredDevices = storedDevices.filter {
				// A device stays if last seen within 90 seconds: seen 60 s ago, lastSeen+90 lies
				// 30 s ahead of now and is kept; seen 100 s ago, it is dropped.
				val lastSeen = ActivityHelpers.plusSeconds(it.lastSeen, 90)
				val threshold = ActivityHelpers.now(TimeConstants.UTC)
				lastSeen > threshold || lastSeen == threshold
			}
			val deviceItems = filteredDevices
				.map {
					val deviceId = it.id
					val name = it.name
						?: it.label
						?: it.displayName()
						?: it.id
					// A blank VIN counts as missing, so the label, then the display name, then an
					// empty string is used.
					val vin = (if (!it.vin.isNullOrBlank()) it.vin?.normalized() else null)
						?: it.label
						?: it.displayName()
						?: ""
					val manufacturer = it.manufacturer ?: ""
					val rssi = it.rssi ?: -100
					val hasLogin = it.hasFlag(1)
						|| it.hasFlag(2)
						|| it.hasFlag(3)
					// With no selected device nothing is marked selected.
					val isSelected = presenter.selectedDevice?.deviceId()?.let { userId -> it.isSelectedBy(userId) } ?: false
					// The pending flag is the second element of the pair from pendingStateFor; it
					// is false when no device is selected or no pair comes back.
					val isPendingBackend = presenter.selectedDevice?.deviceId()?.let { userId -> it.pendingStateFor(userId) }?.second ?: false
					val isMobileDevice = it.isMobile
					val hasAnswered = !it.label.isNullOrBlank()
					val isOn = !it.hasFlag(0)

					DeviceListItem(deviceId, name, vin, manufacturer, rssi, hasLogin, isSelected,
						isPendingBackend, isMobileDevice, hasAnswered, isOn, true, DeviceActionReferenceAlt(presenter))
				}
				val selectedVehicle = deviceItems.find { it.isSelected }
				// The selected-vehicle flag tells the Munic lookup whether a selected vehicle is
				// already found among BLE devices.
				val municVehicles = presenter.refreshVehicles(date, selectedVehicle == null)
				// A selected BLE device wins; only when none is found does the selected vehicle
				// come from the other list.
				val svFoundVehicle = selectedVehicle ?: municVehicles.find { it.isSelected }

			// State is written and shown on Main so the view is touched only from the UI thread.
			withContext(Dispatchers.Main){
				presenter.mainState.testMode = testMode
				presenter.mainState.showAll = showAllBleUnits
				presenter.mainState.selectedVehicle = svFoundVehicle
				// The selected item appears only as selectedVehicle, never also in the lists.
				presenter.mainState.nearbyVehicles = deviceItems.filter { !it.isSelected }
				presenter.mainState.otherVehicles = municVehicles.filter { !it.isSelected }

				presenter.view?.showVehicles(presenter.mainState)
			}
		}
	}
}
