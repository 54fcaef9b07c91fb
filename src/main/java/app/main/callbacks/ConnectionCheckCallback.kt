package app.main.callbacks

import cz.drariren.wddriver.ui.main.MainPresenter

class ConnectionCheckCallback(val presenter: MainPresenter) : (Boolean) -> Unit {

	/**
	 * The connected flag is unused; only the login state decides whether to log out.
	 */
	override fun invoke(connected: Boolean) {
		if (!presenter.userSessionStorage.isLoggedIn()) {
			presenter.onLogout()
		}
	}
}
