/*
 * Fragment for one onboarding page that acts as the view of an OnboardingItemPresenter, which it
 * takes from the app component in onCreate. The page index from the arguments picks both the
 * layout it inflates and the setup it runs once the view exists. Page 0 loads the user's name on
 * IO and shows it on Main, while the finish and location pages wire their buttons to
 * ButtonClickListener. The location flow runs from the permission request to
 * presenter.checkLocationSettings, and the result comes back through onActivityResult to switch
 * the permission widgets and move the pager on.
 */
package onboarding

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ActivityHelpers
import app.di.AppComponentImpl
import com.selvolio.driver.fleet.R as FleetR
import com.google.android.material.button.MaterialButton
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R
import cz.drariren.wddriver.ui.onboarding.OnboardingActivity
import cz.drariren.wddriver.ui.onboarding.item.OnboardingItemPresenter
import fragments.BaseFragment
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import navigation.OnboardingNavigator

class OnboardingFragment : BaseFragment(), OnboardingView {

    @Inject
    lateinit var presenter: OnboardingItemPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is fetched from the component here, not field-injected, and it must exist
        // before pagePosition is set below and read by later callbacks.
        val appComponent = App.component as AppComponentImpl
        presenter = appComponent.onboardingItemPresenter()
        presenter.attachView(this)

        // The cast throws if the argument is missing or is not an Int.
        presenter.pagePosition = requireArguments().get("pager_adapter_position") as Int
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Positions 0 to 5 each have a layout; any other position, such as 6, fails with
        // NotImplementedError before anything is inflated.
        val resource = when (presenter.pagePosition) {
            0 -> FleetR.layout.onboarding_0
            1 -> FleetR.layout.onboarding_1
            2 -> FleetR.layout.onboarding_2
            3 -> FleetR.layout.onboarding_3
            4 -> FleetR.layout.onboarding_4
            5 -> FleetR.layout.onboarding_5
            else -> throw NotImplementedError("Onboarding screen #" + presenter.pagePosition + " not yet implemented")
        }

        return inflater.inflate(resource, container, false)
    }

    override fun onDestroy() {
        presenter.destroy()

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        // 1638 is the code that requestPermission sends. Only the first result is checked, and an
        // empty or denied result leaves the page unchanged, so the settings check starts only
        // after a grant.
        if (requestCode == 1638) {
            if (grantResults.isEmpty()) {
                return
            }

            val firstGrantState = grantResults.first()
            if (firstGrantState != PackageManager.PERMISSION_GRANTED) {
                return
            }

            presenter.checkLocationSettings()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 66 is the result of the location settings check; success marks the permission granted
        // and advances one page past pagePosition.
        if (66 == requestCode) {
            presenter.apply {
                if (Activity.RESULT_OK == resultCode) {
                    view?.showPermissionState(true)
                    // For example, when pagePosition is 4 the pager shows page 5.
                    view?.navigateToPage(pagePosition + 1)
                } else {
                    view?.showPermissionState(false)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A local copy, so the coroutine and its branches use one presenter reference.
        val presenter = presenter
        when (presenter.pagePosition) {
            // A user with no record, or with no full name, is shown as an empty string.
            0 -> presenter.launch(Dispatchers.IO) {
                val userName: String
                presenter.userSessionStorage.loadUser().let {
                    userName = it?.fullName ?: ""
                }

                // The text view may only be updated on the main thread, so the result is switched
                // back to Main.
                withContext(Dispatchers.Main) {
                    presenter.view?.showUserName(userName)
                }
            }

            OnboardingActivity.PAGE_FINISH -> presenter.view?.setupFinishButton()

            OnboardingActivity.PAGE_LOCATION -> presenter.view?.setupPermissionButton()
        }
    }

    //region View implementation

    override fun showUserName(name: String) {
        // findViewById returns null when the layout lacks the view, and the !! turns that into an
        // immediate failure.
        requireView().findViewById<TextView>(R.id.onboarding_user_name)!!.text = name
    }

    override fun requestPermission() {
        val activity = requireActivity()
        val permission = ActivityHelpers.locationPermission()

        // When permission is already held, the dialog is skipped and the code goes straight to the
        // settings check that the permission callback would reach.
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(permission), 1638)
        } else {
            presenter.checkLocationSettings()
        }
    }

    override fun showPermissionState(isGranted: Boolean) {
        // Exactly one of the request button and the granted indicator is visible at a time.
        requireView().findViewById<MaterialButton>(R.id.onboarding_permission)!!.let {
            ActivityHelpers.setShown(it, !isGranted)
        }
        requireView().findViewById<LinearLayout>(R.id.onboarding_permission_granted)!!.let {
            ActivityHelpers.setShown(it, isGranted)
        }
    }

    override fun closeOnboarding() {
        (requireActivity() as OnboardingNavigator).close()
    }

    override fun navigateToPage(index: Int) {
        (requireActivity() as OnboardingNavigator).showPage(index)
    }

    override fun setupPermissionButton() {
        val activity = requireActivity()
        // The first state shows the permission as it is now, so coming back to the page after a
        // grant shows the granted indicator.
        showPermissionState(ActivityHelpers.hasPermission(activity, ActivityHelpers.locationPermission()))

        // The settings check starts as soon as the page is set up, not only after a click.
        presenter.checkLocationSettings()

        // Action 0 makes a click ask for the location permission.
        requireView().findViewById<MaterialButton>(R.id.onboarding_permission)!!
            .setOnClickListener(ButtonClickListener(this, 0))
    }

    override fun setupFinishButton() {
        // Action 1 makes a click close onboarding and mark it finished in the session storage.
        requireView().findViewById<MaterialButton>(R.id.onboarding_finish)!!
            .setOnClickListener(ButtonClickListener(this, 1))
    }

    //endregion //View implementation

    companion object {}
}
