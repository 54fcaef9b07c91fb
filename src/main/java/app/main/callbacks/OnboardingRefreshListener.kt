package app.main.callbacks

import android.content.IntentSender
import androidx.lifecycle.ActivityHelpers
import com.google.android.gms.common.api.ApiException as ApiCallException
import com.google.android.gms.common.api.ResolvableApiException as ResolvableApiCallException
import cz.drariren.wddriver.ui.onboarding.item.OnboardingItemPresenter
import com.google.android.gms.location.LocationSettingsResponse as SettingsCheckResult
import timber.log.Timber as AppLogger
import onboarding.OnboardingView
import com.google.android.gms.tasks.Task as CompletedTask
import com.google.android.gms.tasks.OnCompleteListener as TaskCompletionListener

class OnboardingRefreshListener(val target: Any) : TaskCompletionListener<SettingsCheckResult> {

	/**
	 * The presenter cast fails with ClassCastException if target is not an
	 * OnboardingItemPresenter.
	 */
	override fun onComplete(task: CompletedTask<SettingsCheckResult>) {
		val presenter = target as OnboardingItemPresenter
		val app = presenter.app
		try {
			// The cast only matters for throwing; a failed settings check surfaces here as
			// ApiCallException.
			task.getResult(ApiCallException::class.java) as SettingsCheckResult
			val view = presenter.view as OnboardingView?
			if (ActivityHelpers.hasPermission(app, ActivityHelpers.locationPermission()))
				view?.showPermissionState(true)
			else
				view?.showPermissionState(false)
		} catch (exception: ApiCallException) {
			// Any other status code is ignored, leaving the view unchanged.
			when (exception.statusCode) {
				// On 8502 the flow still reports permission state as if the check succeeded, after
				// an optional warning.
				8502 -> {
					if (AppLogger.treeCount() > 0) {
						AppLogger.w(exception, "BLE scan probably won't work!")
					}
					val view = presenter.view as OnboardingView?
					if (ActivityHelpers.hasPermission(app, ActivityHelpers.locationPermission()))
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
						AppLogger.e(e)
					} catch (e: ClassCastException) {
						AppLogger.e(e)
					}
				}
			}
		}
	}

}
