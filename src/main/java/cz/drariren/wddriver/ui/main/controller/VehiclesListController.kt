/*
 * Builds the rows of the main screen's vehicle list from a MainState, adding Epoxy models in a
 * fixed order: an optional auto-login warning, the selected vehicle, an optional header, the
 * nearby vehicles that pass the showAll/highlighted filter, then every other vehicle. Two local
 * flags record whether the warning and any vehicle row were added. If no vehicle row was added,
 * one empty-state model is shown instead. A tap on any vehicle row is passed to
 * presenter.onDeviceAction with that vehicle's id and connected flag.
 */
package cz.drariren.wddriver.ui.main.controller

import com.airbnb.epoxy.Typed2EpoxyController
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.ui.main.MainPresenter
import strings.StringUtils
import ui.vehicles.DeviceItemModel
import ui.vehicles.VehiclesEmptyModel
import ui.vehicles.VehiclesHeaderModel
import ui.vehicles.VehiclesWarningModel
import cz.drariren.wddriver.ui.main.data.MainState

class VehiclesListController : Typed2EpoxyController<MainPresenter, MainState>() {

    /**
     * The empty state's retry action asks the presenter for location permission, and its link goes
     * to the same auto-login handler as the warning row; warningVisible lets the caller keep the
     * warning from appearing twice.
     */
    private fun showVehiclesEmpty(presenter: MainPresenter, data: MainState, warningVisible : Boolean) {
        add(VehiclesEmptyModel().apply {
            withEmptyId()
            setPermissionGranted(data.permissionGranted)
            setOnRetryClick(presenter::onLocationPermissionRequestClick)
            setWarningVisible(warningVisible)
            setDefaultWarningText()
            setOnLinkClick(presenter::onAutoLoginWarningClick)
        })
    }

    override fun buildModels(presenter: MainPresenter, data: MainState) {
        // Set only when the warning row is added, so the empty state further down does not repeat
        // the warning.
        var displayedVehiclesWarning = false
        var addedVehicles = false
        // With no selected vehicle and hasVehicles() false, this whole block is skipped and the
        // empty state is built below.
        if(data.selectedVehicle != null || data.hasVehicles()) {
            if(data.showAutoLoginWarning) {
                add(VehiclesWarningModel().apply {
                    withWarningId()
                    setDefaultWarningText()
                    setWarningAction(presenter::onAutoLoginWarningClick)
                })
                displayedVehiclesWarning = true
            }

            data.selectedVehicle?.run {
                add(DeviceItemModel().apply {
                    id(this@run.id)
                    licensePlate(this@run.licensePlate)
                    // The second line of the card joins the model and the detail with a bullet:
                    // model "X" with detail "Y" gives "X • Y", and an empty detail gives just "X".
                    vehicleModel(StringUtils.sanitize("${this@run.vehicleModel}".plus(if(!StringUtils.isEmptyText(this@run.vehicleDetail)) " \u2022 ${this@run.vehicleDetail}" else "")))
                    visible(this@run.visible)
                    showLoginMark(this@run.showLoginMark)
                    // The selected vehicle's card is always enabled, whatever its own flags say.
                    cardEnabled(true)
                    loading(this@run.loading)
                    onSelected { event ->
                        presenter.onDeviceAction(this@run.id, this@run.connected, event)
                    }
                    testMode(data.testMode)
                })
                addedVehicles = true
            }
            // The header appears only when a selected vehicle sits above listed nearby vehicles.
            if (data.selectedVehicle != null && data.nearbyVehicles.any { data.showAll || it.highlighted }) {
                add(VehiclesHeaderModel().apply {
                    withVehiclesHeaderId()
                    setTitleRes(R.string.nearby_vehicles)
                })
            }
            data.nearbyVehicles.forEach {
                if (data.showAll || it.highlighted) {
                    add(DeviceItemModel().apply {
                        id(it.id)
                        licensePlate(it.licensePlate)
                        vehicleModel(StringUtils.sanitize("${it.vehicleModel}".plus(if(!StringUtils.isEmptyText(it.vehicleDetail)) " \u2022 ${it.vehicleDetail}" else "")))
                        visible(it.visible)
                        showLoginMark(it.showLoginMark)
                        loading(it.loading)
                        // A nearby card can be tapped only when it is highlighted, enabled and no
                        // vehicle is selected, so selecting a vehicle disables every nearby row.
                        cardEnabled(it.highlighted && it.enabled && data.selectedVehicle == null)
                        onSelected { event ->
                            presenter.onDeviceAction(it.id, it.connected, event)
                        }
                        testMode(data.testMode)
                    })
                    addedVehicles = true
                }
            }
            // Other vehicles are not filtered by showAll, and their cards follow only their own
            // enabled flag.
            data.otherVehicles.forEach {
                add(DeviceItemModel().apply {
                    id(it.id)
                    licensePlate(it.licensePlate)
                    vehicleModel(StringUtils.sanitize("${it.vehicleModel}".plus(if(!StringUtils.isEmptyText(it.vehicleDetail)) " \u2022 ${it.vehicleDetail}" else "")))
                    visible(it.visible)
                    showLoginMark(it.showLoginMark)
                    loading(it.loading)
                    cardEnabled(it.enabled)
                    onSelected { event ->
                        presenter.onDeviceAction(it.id, it.connected, event)
                    }
                    testMode(data.testMode)
                })
                addedVehicles = true
            }
        }

        // If the warning flag is set but there is no selected vehicle and hasVehicles() is false,
        // the block above never ran, so the empty state shows the warning itself. If the block ran
        // but every list added nothing, the warning row is already present and warningVisible is
        // false.
        if(!addedVehicles) {
            showVehiclesEmpty(presenter, data, data.showAutoLoginWarning && !displayedVehiclesWarning)
        }
    }
}
