/*
 * Handles the result of a location-settings check for an onboarding item. Success and status 8502
 * both show the current location permission. Status 6 stores the resolvable exception on the
 * presenter and shows permission as missing. Any other status is ignored.
 */
package app.main.callbacks

import android.content.IntentSender
import androidx.lifecycle.ActivityHelpers
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import cz.drariren.wddriver.ui.onboarding.item.OnboardingItemPresenter
import com.google.android.gms.location.LocationSettingsResponse
import timber.log.Timber
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.OnCompleteListener

class OnboardingRefreshListener(val target: Any) : OnCompleteListener<LocationSettingsResponse> {

	override fun onComplete(task: Task<LocationSettingsResponse>) {
		// Any other target type throws ClassCastException here, outside the try.
		val presenter = target as OnboardingItemPresenter
		val app = presenter.app
		try {
			// A failed settings check surfaces here as ApiException.
			task.getResult(ApiException::class.java)
			val view = presenter.view
			if (ActivityHelpers.hasPermission(app, ActivityHelpers.locationPermission()))
				view?.showPermissionState(true)
			else
				view?.showPermissionState(false)
		} catch (exception: ApiException) {
			when (exception.statusCode) {
				8502 -> {
					// The warning is logged only when a Timber tree is planted.
					if (Timber.treeCount() > 0) {
						Timber.w(exception, "BLE scan probably won't work!")
					}
					val view = presenter.view
					if (ActivityHelpers.hasPermission(app, ActivityHelpers.locationPermission()))
						view?.showPermissionState(true)
					else
						view?.showPermissionState(false)
				}
				6 -> {
					try {
						// An ApiException with status 6 that is not resolvable fails this cast; it
						// is logged and the permission state is left unchanged.
						presenter.locationResolver = exception as ResolvableApiException
						val view = presenter.view
						view?.showPermissionState(false)
					} catch (e: IntentSender.SendIntentException) {
						Timber.e(e)
					} catch (e: ClassCastException) {
						Timber.e(e)
					}
				}
			}
		}
	}

}
