/*
 * Orders device items by name alone; equal names compare as zero.
 */
package app.main.callbacks

import cz.drariren.wddriver.ui.main.data.DeviceListItem

class DeviceItemComparator<T> : Comparator<DeviceListItem> {

	override fun compare(first: DeviceListItem, second: DeviceListItem): Int {
		return compareValues(first.name, second.name)
	}
}
