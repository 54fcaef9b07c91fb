/*
 * Same forwarding as DeviceActionReference; RefreshTimerTask attaches this one to every device
 * item it builds.
 */
package app.main.callbacks

import cz.drariren.wddriver.ui.main.MainPresenter
import cz.drariren.wddriver.ui.main.data.DeviceListItem

class DeviceActionReferenceAlt(val presenter: MainPresenter) : (String, Boolean, DeviceListItem.Action) -> Unit {

	override fun invoke(id: String, value: Boolean, action: DeviceListItem.Action) {
		presenter.onDeviceAction(id, value, action)
	}
}
