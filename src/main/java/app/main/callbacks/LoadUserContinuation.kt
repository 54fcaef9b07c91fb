package app.main.callbacks

import cz.drariren.wddriver.ui.main.MainPresenter

class LoadUserContinuation(val presenter: MainPresenter) {

	fun loadUser() {
		// Overwrites any in-memory selection with the stored one, including null.
		presenter.selectedDevice = presenter.userSessionStorage.getSelectedDevice()
	}
}
