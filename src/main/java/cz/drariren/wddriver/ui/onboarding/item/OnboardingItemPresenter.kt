/*
 * Drives the location-settings check for an onboarding page through Google Play services. When
 * locationResolver holds a stored resolvable error, checkLocationSettings opens that error's
 * settings dialog on the hosting activity. Otherwise it asks the settings client to check one
 * low-power location request, and an OnboardingRefreshListener built on this presenter gets the
 * result on the main thread. Nothing in this class assigns locationResolver, so whoever holds the
 * presenter must set it before a call can open the dialog.
 */
package cz.drariren.wddriver.ui.onboarding.item

import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.GoogleApiAvailability
import app.main.callbacks.OnboardingRefreshListener
import com.google.android.gms.location.LocationRequest
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.BaseFragmentPresenter
import javax.inject.Inject
import app.login.BaseManager
import onboarding.OnboardingView
import session.SessionStore
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

class OnboardingItemPresenter
@Inject constructor(
    val app: App,
    val userSessionStorage: SessionStore
) : BaseFragmentPresenter<OnboardingView>() {
    // A pending resolvable location error. While it is non-null, each checkLocationSettings call
    // opens its resolution instead of checking again, because nothing here clears it.
    var locationResolver: ResolvableApiException? = null
    // The page's pager position, set by the fragment; -1 until then.
    var pagePosition = -1
    private val availability = GoogleApiAvailability.getInstance()

    override fun getAttachedManagers(): List<BaseManager<*>> = emptyList()

    fun checkLocationSettings() {
        val context = app.applicationContext

        // 0 is the success status of the availability check. Any other status skips the check and
        // shows the permission state as true.
        if (availability.isGooglePlayServicesAvailable(context) == 0) {
            val resolver = locationResolver
            if (resolver != null) {
                // A null view, or a view that is not a Fragment, fails this cast and throws.
                // requireActivity also throws if the fragment is not attached.
                val activity = (view as Fragment).requireActivity()
                // 66 is the request code of the location settings resolution
                resolver.startResolutionForResult(activity, 66)
            } else {
                val builder = LocationSettingsRequest.Builder()
                builder.setAlwaysShow(true)
                val request = LocationRequest()
                // Only this single low-power request is checked, so the result covers just the
                // settings that this priority needs.
                request.setPriority(LocationRequest.PRIORITY_LOW_POWER)
                builder.addLocationRequest(request)
                // reads the location API descriptor before the client is created
                LocationServices.API
                val task = LocationServices.getSettingsClient(app).checkLocationSettings(
                    builder.build()
                )
                val listener = OnboardingRefreshListener(this)
                // The listener runs on the main thread once the check completes, with success or failure.
                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener)
            }
        } else {
            view?.showPermissionState(true)
        }
    }
}
