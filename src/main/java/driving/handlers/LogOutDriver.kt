package driving.handlers

import cz.drariren.wddriver.ui.driving.DrivingPresenter
import timber.log.Timber

/**
 * Suspends until the unit answers. On success, onLoggedOut stops the updates and closes the
 * screen.
 */
suspend fun logOutDriver(presenter: DrivingPresenter) : Unit = presenter.run {
	// On a failed logout the loading view is hidden, so the controls come back, and the error is
	// logged only if a logger exists.
	if (repository.logoutDriver(deviceAddress))
	{
		onLoggedOut()
	}
	else
	{
		view?.hideLoading()
		if (Timber.treeCount() > 0)
		{
			Timber.d("User logout error 0")
		}
	}
}
