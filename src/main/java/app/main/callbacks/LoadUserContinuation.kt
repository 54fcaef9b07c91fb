/*
 * Copies the session's selected device into the presenter; run as a coroutine block, it ignores
 * the scope.
 */
package app.main.callbacks

import cz.drariren.wddriver.ui.main.MainPresenter
import kotlinx.coroutines.CoroutineScope

class LoadUserContinuation(val presenter: MainPresenter) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) = loadUser()

	fun loadUser() {
		presenter.selectedDevice = presenter.userSessionStorage.getSelectedDevice()
	}
}
