package app.main.callbacks

import cz.drariren.wddriver.ui.main.MainPresenter

class ConnectionCheckCallback(val presenter: MainPresenter) : (Unit?) -> Unit {

	/**
	 * The event carries nothing; only the login state decides whether to log out.
	 */
	override fun invoke(event: Unit?) {
		if (!presenter.userSessionStorage.isLoggedIn()) {
			presenter.onLogout()
		}
	}
}
