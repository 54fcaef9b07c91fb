package app.main.callbacks

import android.content.IntentSender
import androidx.lifecycle.k_2
import api.ApiCallException
import api.ResolvableApiCallException
import cz.drariren.wddriver.ui.onboarding.item.OnboardingItemPresenter
import location.SettingsCheckResult
import logging.AppLogger
import onboarding.OnboardingView
import tasks.CompletedTask
import tasks.TaskCompletionListener

class OnboardingRefreshListener(val target: Any) : TaskCompletionListener {

	/**
	 * The presenter cast fails with ClassCastException if target is not an
	 * OnboardingItemPresenter.
	 */
	override fun onTaskComplete(task: CompletedTask) {
		val presenter = target as OnboardingItemPresenter
		val app = presenter.app
		try {
			// The cast only matters for throwing; a failed settings check surfaces here as
			// ApiCallException.
			task.getResult() as SettingsCheckResult
			val view = presenter.view as OnboardingView?
			if (k_2.x(app, k_2.L()))
				view?.showPermissionState(true)
			else
				view?.showPermissionState(false)
		} catch (exception: ApiCallException) {
			// Any other status code is ignored, leaving the view unchanged.
			when (exception.status.code) {
				// On 8502 the flow still reports permission state as if the check succeeded, after
				// an optional warning.
				8502 -> {
					if (AppLogger.count() > 0) {
						AppLogger.warn(exception, "BLE scan probably won't work!")
					}
					val view = presenter.view as OnboardingView?
					if (k_2.x(app, k_2.L()))
						view?.showPermissionState(true)
					else
						view?.showPermissionState(false)
				}
				// On 6 the resolvable error is kept on the presenter for a later resolution, and
				// the permission state shows as not granted.
				6 -> {
					try {
						val error = exception as ResolvableApiCallException
						presenter.locationResolver = error
						val view = presenter.view as OnboardingView?
						view?.showPermissionState(false)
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
