/*
 * Forwards a device-list action with its id and value unchanged to MainPresenter.onDeviceAction,
 * as a plain function object.
 */
package app.main.callbacks

import cz.drariren.wddriver.ui.main.MainPresenter
import cz.drariren.wddriver.ui.main.data.DeviceListItem

class DeviceActionReference(val presenter: MainPresenter) : (String, Boolean, DeviceListItem.Action) -> Unit {

	override fun invoke(id: String, value: Boolean, action: DeviceListItem.Action) {
		presenter.onDeviceAction(id, value, action)
	}
}
