package driving.handlers

import cz.drariren.wddriver.ui.driving.DrivingPresenter
import logging.AppLogger

suspend fun logOutSuspendLambda(presenter: DrivingPresenter) : Unit = presenter.run {
	// On a failed logout the loading view is shown again and the error is logged only if a logger
	// exists.
	if (repository.logOutDriver(deviceAddress))
	{
		onLoggedOut()
	}
	else
	{
		view?.showLoading()
		if (AppLogger.loggerCount() > 0)
		{
			AppLogger.log("User logout error 0")
		}
	}
}
