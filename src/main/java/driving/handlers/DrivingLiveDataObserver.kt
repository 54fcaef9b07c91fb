package driving.handlers

import androidx.lifecycle.Observer
import cz.drariren.wddriver.ui.driving.DrivingPresenter
import app.ble.BleUnit
import entities.PurposeEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.PurposeItem
import java.util.Locale

/**
 * [Observer] which can run different pre-make UI tasks
 * on LiveData change
 */
class DrivingLiveDataObserver(
	private val presenter: DrivingPresenter,
	private val action: Int
) : Observer<Any?>
{
	companion object
	{
		private const val STATE_UPDATE = 0
	}

	override fun onChanged(o: Any?)
	{
		when (action)
		{
			STATE_UPDATE ->
			{
				@Suppress("UNCHECKED_CAST")
				val purposes = o as List<PurposeEntity>
				// Sorting by Czech name, then by id, gives a stable order when names repeat.
				presenter.view?.showJourneyList(purposes.sortedWith(compareBy<PurposeEntity>({ it.textCs }, { it.id })).map {
					val id = it.id
					// the Czech name is used for Czech locale or when no translation exists
					val name = when
					{
						// A blank translation falls back to the Czech name.
						Locale.getDefault().language == "cs" || it.textEn.isBlank() -> it.textCs
						else -> it.textEn
					}
					// With no purpose chosen, no item is selected.
					val selected = when (val selectedId = presenter.session.purposeId)
					{
						null -> false
						else -> it.id == selectedId
					}
					PurposeItem(id, name, selected, TripPurposeSelectedHandler(presenter), TripPurposeDeselectedHandler(presenter))
				})
				// After the list is shown, the purpose coroutine runs on the IO dispatcher.
				presenter.launch(Dispatchers.IO) { runJourneyPurposesCoroutine(presenter) }
			}
			else ->
			{
				// Any other action expects a BleUnit and forwards it to the listener if one is
				// set; a vehicle without a unit has no row, and its null is not forwarded.
				val bluetoothData = o as BleUnit? ?: return

				presenter.unitDataListener?.invoke(bluetoothData)
			}
		}
	}
}
