package app.main.callbacks

import android.app.Activity
import android.content.IntentSender
import api.ApiCallException
import api.ResolvableApiCallException
import cz.drariren.wddriver.ui.main.MainPresenter
import location.SettingsCheckResult
import logging.AppLogger
import tasks.CompletedTask
import tasks.TaskCompletionListener

class PresenterResolutionCallback(val presenter: MainPresenter, val resolveOnFailure: Boolean) : TaskCompletionListener {

	/**
	 * A successful check or status 8502 both count as Bluetooth enabled; status 6 counts as
	 * disabled.
	 */
	override fun onTaskComplete(task: CompletedTask) {
		val mainPresenter = presenter
		try {
			task.getResult() as SettingsCheckResult
			val view = mainPresenter.view as MainView?
			view?.onBluetoothEnabled()
		} catch (exception: ApiCallException) {
			when (exception.status.code) {
				8502 -> {
					if (AppLogger.count() > 0) {
						AppLogger.warn(exception, "BLE scan probably won't work!")
					}
					val view = mainPresenter.view as MainView?
					view?.onBluetoothEnabled()
				}
				6 -> {
					try {
						mainPresenter.apiAvailability = exception as ResolvableApiCallException
						val view = mainPresenter.view as MainView?
						view?.onBluetoothDisabled()
					} catch (e: IntentSender.SendIntentException) {
						AppLogger.error(e)
						// Returning here skips the resolution attempt when the exception could not
						// be stored.
						return
					} catch (e: ClassCastException) {
						AppLogger.error(e)
						return
					}
					// Without resolveOnFailure the error is stored but no resolution dialog
					// starts.
					if (!resolveOnFailure) {
						return
					}
					try {
						// The view must be an Activity; otherwise the ClassCastException below is
						// logged and nothing starts. Request code 18 identifies the result.
						mainPresenter.apiAvailability!!.startResolution(mainPresenter.view as Activity, 18)
					} catch (e: IntentSender.SendIntentException) {
						AppLogger.error(e)
					} catch (e: ClassCastException) {
						AppLogger.error(e)
					}
				}
			}
		}
	}
}
