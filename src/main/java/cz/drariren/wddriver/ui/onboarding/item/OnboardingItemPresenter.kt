package cz.drariren.wddriver.ui.onboarding.item

import androidx.fragment.app.Fragment
import api.ResolvableFailure
import availability.AvailabilityChecker
import app.main.callbacks.OnboardingRefreshListener
import com.google.android.gms.location.LocationRequest
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.BaseFragmentPresenter
import javax.inject.Inject
import app.login.BaseManager
import onboarding.OnboardingView
import session.SessionStore as UserSessionStorage
import tasks.SuccessListenerCompletion
import tasks.TaskExecutors
import v4.LocationApis
import v4.LocationSettingsChecker
import v4.SettingsCheckRequest

class OnboardingItemPresenter
@Inject constructor(
    private val app: App,
    private val userSessionStorage: UserSessionStorage
) : BaseFragmentPresenter<OnboardingView>() {
    // Set from outside; when present, the next check starts its resolution instead of running a
    // fresh settings check.
    var locationResolver: ResolvableFailure? = null
    // Starts at -1 and is never changed by the code here.
    private var requestState = -1
    private val availability = AvailabilityChecker.instance

    override fun getAttachedManagers(): List<BaseManager<*>> = emptyList()

    fun checkLocationSettings() {
        val context = app.applicationContext

        // A result of 0 is the only one that leads to a settings check or resolution; any other
        // result shows the permission state instead.
        if (availability.checkAvailability(context) == 0) {
            val resolver = locationResolver
            if (resolver != null) {
                // Assumes the attached view is a Fragment; any other view type throws
                // ClassCastException here.
                val activity = (view as Fragment).requireActivity()
                // 66 is the request code of the location settings resolution
                resolver.startResolution(activity, 66)
            } else {
                val builder = SettingsCheckRequest.Builder()
                // Asks for the settings dialog to be shown even when the user has declined it
                // before.
                builder.alwaysShow = true
                val request = LocationRequest()
                request.setPriority(LocationRequest.PRIORITY_LOW_POWER)
                builder.locationRequests.add(request)
                // reads the location API descriptor before the client is created
                LocationApis.api
                // The request is rebuilt from the builder's list and its alwaysShow flag.
                val task = LocationSettingsChecker(app).checkSettings(
                    SettingsCheckRequest(builder.locationRequests, false, builder.alwaysShow, null)
                )
                val listener = OnboardingRefreshListener(this)
                // The listener runs on the main thread once the check succeeds.
                task.listenerQueue.add(SuccessListenerCompletion(TaskExecutors.mainThread, listener))
                // Delivers at once if the task already finished before the listener was queued.
                task.flushIfComplete()
            }
        } else {
            view?.showPermissionState(true)
        }
    }
}
