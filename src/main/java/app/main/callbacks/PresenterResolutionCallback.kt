package app.main.callbacks

import android.app.Activity
import android.content.IntentSender
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import cz.drariren.wddriver.ui.main.MainActivity
import cz.drariren.wddriver.ui.main.MainPresenter
import com.google.android.gms.location.LocationSettingsResponse
import timber.log.Timber
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class PresenterResolutionCallback(val presenter: MainPresenter, val resolveOnFailure: Boolean) : OnCompleteListener<LocationSettingsResponse> {

	/**
	 * A successful check or status 8502 both count as location enabled; status 6 counts as
	 * disabled.
	 */
	override fun onComplete(task: Task<LocationSettingsResponse>) {
		try {
			task.getResult(ApiException::class.java)
			val view = presenter.view
			view?.onLocationEnabled()
		} catch (exception: ApiException) {
			when (exception.statusCode) {
				8502 -> {
					if (Timber.treeCount() > 0) {
						Timber.w(exception, "BLE scan probably won't work!")
					}
					val view = presenter.view
					view?.onLocationEnabled()
				}
				6 -> {
					try {
						presenter.locationResolution = exception as ResolvableApiException
					} catch (e: IntentSender.SendIntentException) {
						Timber.e(e)
						// Returning here skips the resolution attempt when the exception could not
						// be stored.
						return
					} catch (e: ClassCastException) {
						Timber.e(e)
						return
					}
					// Without resolveOnFailure the view is told, and its check starts the stored
					// resolution; with it the resolution starts here. Either way one dialog starts.
					if (!resolveOnFailure) {
						presenter.view?.onLocationDisabled()
						return
					}
					try {
						// The view must be an Activity; otherwise the ClassCastException below is
						// logged and nothing starts. Request code 18 identifies the result.
						presenter.locationResolution!!.startResolutionForResult(presenter.view as Activity, MainActivity.REQUEST_LOCATION_SETTINGS)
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
