package app.main.callbacks

import cz.drariren.wddriver.ui.main.MainPresenter
import kotlinx.coroutines.CoroutineScope

/**
 * Run when the driving screen returns with its session left in the background: the stored
 * selection is read again and the backend vehicles are loaded on the next refresh.
 */
class PresenterSyncCoroutine(val presenter: MainPresenter) : suspend (CoroutineScope) -> Unit {

	/**
	 * The scope is not used; both steps only reset presenter fields.
	 */
	override suspend fun invoke(scope: CoroutineScope) {
		presenter.selectedDevice = presenter.userSessionStorage.getSelectedDevice()
		// With no last fetch time, the next refresh loads the vehicles again.
		presenter.lastFetchTime = null
	}
}
