/*
 * Shows a driver's behaviour scores as four rating charts and six rows, each row pairing an act
 * value with a prev value. The activity builds its presenter by hand from the app component and
 * attaches itself as the presenter's view. On every start it shows the progress indicator and
 * launches a load in the presenter's scope. Loaded data comes back through the view callbacks,
 * which fill the charts and rows and then fade the layout in.
 */
package cz.drariren.wddriver.ui.driverbehaviour

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ActivityHelpers

import com.selvolio.driver.fleet.R

import cz.drariren.wddriver.App
import cz.drariren.wddriver.model.driverbehaviour.DriverBehaviourLightData

import app.di.AppComponentImpl

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_driverbehaviour.*
import kotlinx.coroutines.launch

import base.BaseActivity

import contract.DriverBehaviourView

class DriverBehaviourActivity : BaseActivity(), DriverBehaviourView {

    @Inject
    lateinit var presenter: DriverBehaviourPresenter

    //region Initialization

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = App.component as AppComponentImpl
        // Assembled from the app component rather than left to injection. It must be set before
        // attachView and before onStart, which reads the presenter's job and manager.
        presenter = DriverBehaviourPresenter(
            manager.DriverBehaviourLightManager(
                component.createLogoutManager(),
                app.api.BackendApiClient(component.apiClient.get()),
                component.sessionStore.get()
            ),
            component.closeActivityBus.get()
        )
        presenter.attachView(this)

        setContentView(R.layout.activity_driverbehaviour)

        // The on-screen back view and the system back key both go through close.
        back.setOnClickListener {
            close()
        }
    }

    override fun onStart() {
        super.onStart()
        // Restart loading, dropping any request still running
        presenter.job?.cancel()
        // The job is kept on the presenter so the next onStart can cancel it. showProgress runs
        // first, so the layout stays hidden until showContent. The load repeats each time the
        // screen starts again.
        presenter.job = presenter.launch {
            showProgress()
            presenter.driverBehaviourLightManager.getDriverBehaviourLight()
        }
    }

    //endregion

    //region View callbacks

    override fun showData(data: DriverBehaviourLightData) {
        // Each chart gets one field of act.score; a missing act or score passes null through.
        driverBehaviourRankChart.setRating(data.act?.score?.overall)
        driverBehaviourRankChart1.setRating(data.act?.score?.economy)
        driverBehaviourRankChart2.setRating(data.act?.score?.ecology)
        driverBehaviourRankChart3.setRating(data.act?.score?.safety)

        // Each row gets the same field from act and from prev, in that order, and either side may
        // be null. Only the braking row calls a method instead of reading a property.
        driverBehaviourHarshEventsAggresiveBraking.showValueAndProgress(
            data.act?.ratings?.dangerousBreakingPenalty(),
            data.prev?.ratings?.dangerousBreakingPenalty()
        )
        driverBehaviourHarshEventsAggresiveTakeOff.showValueAndProgress(
            data.act?.ratings?.cityAggresiveTakeOffPenalty,
            data.prev?.ratings?.cityAggresiveTakeOffPenalty
        )
        driverBehaviourHarshEventsOversteerUnder110.showValueAndProgress(
            data.act?.ratings?.countryDangerousTurnPenalty,
            data.prev?.ratings?.countryDangerousTurnPenalty
        )
        driverBehaviourHarshEventsOversteerOver110.showValueAndProgress(
            data.act?.ratings?.highwayDangerousTurnPenalty,
            data.prev?.ratings?.highwayDangerousTurnPenalty
        )
        driverBehaviourEcologyIdle.showValueAndProgress(
            data.act?.score?.ecology,
            data.prev?.score?.ecology
        )
        driverBehaviourSafetyDangerousSpeed.showValueAndProgress(
            data.act?.ratings?.highwayDangerousSpeedPenalty,
            data.prev?.ratings?.highwayDangerousSpeedPenalty
        )
    }

    override fun showContent() {
        driverBehaviourLayout.apply {
            // The start values are reset on each call, so the fade from transparent and 30 pixels
            // lower up to the final place replays after every load.
            alpha = 0f
            translationY = 30f
            visibility = View.VISIBLE
            animate().alpha(1f).translationY(0f).start()
        }

        progress.visibility = View.GONE
    }

    override fun showProgress() {
        // Hiding the layout keeps values from an earlier load out of sight while reloading.
        driverBehaviourLayout.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    override fun close() {
        // Logout, errors, the back view and the system back key all end here.
        ActivityHelpers.finishScreen(this, null, 3)
    }

    override fun onBackPressed() {
        close()
    }

    //endregion
}
